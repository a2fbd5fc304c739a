/*
 * Speech-bubble tip shown in its own window at a given position, with a close button over one
 * corner. The constructor stores the position, size and text, builds the window parameters and the
 * views, and adds itself to the activity's window manager straight away. After the bubble has been
 * laid out, a posted task adds the close button and resizes the window to the bubble's measured
 * size. Tapping close or pressing back posts removal; detaching then clears the window manager and
 * activity references and marks the tip as no longer showing.
 */
package cn.mj.sdk.ui.floatView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mj.sdk.ui.weight.ChatShape;
import cn.mj.sdk.ui.weight.CloseShape;

/**
 * 提示框控件
 *
 */
public class TipsFloatView extends RelativeLayout {

    /**
     * 重要的几个状态属性
     */
    private boolean isRightSide = false;
    /**
     * Set true in the constructor and false on detach; nothing else changes it.
     */
    private boolean isShowing = false;
    private int indexX;
    private int indexY;
    private int width;
    private int height;
    private String msg;
    private RelativeLayout textContainer;


    /**
     * 窗口管理器
     */
    private WindowManager wm;
    private WindowManager.LayoutParams wlp;//窗口布局参数
    private Activity mContext;


    /**
     * @param ctx
     * @param indexX      窗口x坐标
     * @param indexY      窗口y坐标
     * @param message     提示文字
     * @param width       窗口宽度
     * @param height      窗口高度
     * @param isRightSide 是否显示在右侧
     */
    public TipsFloatView(Activity ctx, int indexX, int indexY, String message, int width, int height, boolean isRightSide) {
        super(ctx);
        this.mContext = ctx;
        this.msg = message;
        this.width = width;
        this.height = height;
        this.indexX = indexX;
        this.indexY = indexY;
        this.isRightSide = isRightSide;
        // The tip is marked as showing before the window is added. If addView throws, the
        // exception is only printed and the flag stays true.
        this.isShowing = true;
        createWM();
        createViews();
        try {
            wm.addView(this, wlp);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void createWM() {
        wm = mContext.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        wlp = new WindowManager.LayoutParams();
        // An application-level window type added through the activity's own window manager,
        // positioned from the top-left corner at indexX, indexY.
        wlp.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // On Android P and later, the window may extend into short-edge display cutouts.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        wlp.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        wlp.x = indexX;
        wlp.y = indexY;
        wlp.width = width;
        wlp.height = height;
        // This assignment replaces the earlier flags value, so FLAG_ALT_FOCUSABLE_IM is the only
        // flag in effect.
        wlp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

    }

    private void createViews() {
        // Bottom padding is a twelfth of the window height using integer division; for example,
        // height 400 gives 400/3=133, then 133/4=33 pixels.
        setPadding(0, 0, 0, height/3/4);
        // dip2Px rounds to the nearest pixel, so at density 3, 30dp gives 90 pixels.
        final int imgSize = dip2Px(mContext, 30);//关闭按钮尺寸
        RelativeLayout root = new RelativeLayout(mContext);
        final RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //显示文字TextView
        textContainer = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams textContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        //靠底部对齐
        textContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        //内容View
        TextView content = new TextView(mContext);
        content.setText(msg);
        content.setTextSize(18);
        content.setMaxWidth(width);
        content.setTextColor(Color.BLACK);
        content.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        content.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        int dip4 = dip2Px(mContext, 4);
        content.setPadding(dip4,dip4,dip4,dip4);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margins leave a quarter of the button size above the text and half of it below; with
        // a 90-pixel button that is 22 above and 45 below.
        contentParams.setMargins(0, imgSize/4, 0, imgSize/2);

        contentParams.gravity = Gravity.CENTER_VERTICAL;
        textContainer.addView(content, contentParams);
        //展示背景配置
        if (isRightSide) {
            // The bubble shape points toward the side given by isRightSide.
            textContainer.setBackground(getSelectorBackground("right"));
        } else {
            textContainer.setBackground(getSelectorBackground("left"));
        }

        root.addView(textContainer, textContainerParams);
        /*等textContainer布局完成后再添加关闭按钮*/
        addView(root, rootParams);
        // The close button needs the bubble's measured height and width, which are only known
        // after layout, so this step is posted.
        textContainer.post(new Runnable() {
            @Override
            public void run() {
                ImageView closeView = new ImageView(mContext);
                closeView.setBackground(buildCloseDrawable());
                closeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove();
                    }
                });
                RelativeLayout.LayoutParams closeViewParams = new RelativeLayout.LayoutParams(imgSize, imgSize);

                // Right-side tips keep the button at the left edge, while left-side tips pin it to
                // the right edge.
                if (!isRightSide){
                    closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                }
                // Raises the button from this layout's bottom by the bubble height less half the
                // button size.
                closeViewParams.setMargins(0,0,0,textContainer.getHeight()-imgSize/2);
                closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                addView(closeView, closeViewParams);
                // Resizes the window to the bubble's width and to the bubble height plus one
                // button height, and shifts it vertically. For example, with window height 400,
                // bubble height 200 and a 90-pixel button, y grows by 400-(200+45)=155 and the
                // height becomes 290.
                wlp.y = wlp.y + (wlp.height - (textContainer.getHeight()+imgSize/2));
                wlp.height = textContainer.getHeight() + imgSize;
                wlp.width = textContainer.getWidth();
                wm.updateViewLayout(TipsFloatView.this, wlp);
            }
        });

    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        // Click listeners go to the bubble, so taps outside it, including on the close button,
        // never reach them.
        textContainer.setOnClickListener(l);
    }

    public StateListDrawable buildCloseDrawable() {
        StateListDrawable listDrawable = new StateListDrawable();
        // The pressed state must be added before the empty state set, because the first matching
        // entry wins and the empty set matches every state.
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, new ShapeDrawable(new CloseShape(Color.GRAY,Color.WHITE)));
        listDrawable.addState(new int[]{}, new ShapeDrawable(new CloseShape(Color.BLACK,Color.WHITE)));
        return listDrawable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After attachment, posts a relayout and a redraw.
        this.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                postInvalidate();
            }
        });
    }


    public boolean isShowing() {
        return isShowing;
    }

    public void remove() {
        // Removal is posted to the view's thread. The null check covers a call made after detach
        // has cleared wm.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (wm != null) {
                    wm.removeView(TipsFloatView.this);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, remove does nothing because wm is null.
        wm = null;
        mContext = null;
        isShowing = false;

    }


    public StateListDrawable getSelectorBackground(String direction) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        ChatShape chatShape = new ChatShape(20, 20, 3, direction, 20, Color.BLACK, Color.WHITE);
        stateListDrawable.addState(new int[]{}, new ShapeDrawable(chatShape));
        return stateListDrawable;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        // Both orientations write back the current x and y, so the window keeps its position and
        // only has its layout reapplied.
        wm.getDefaultDisplay().getMetrics(dm);
        int tempX = wlp.x;
        int tempY = wlp.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                if (isRightSide) {
                    wlp.y = tempY;
                } else {
                    wlp.x = tempX;
                    wlp.y = tempY;
                }
            }
            break;
            case Configuration.ORIENTATION_LANDSCAPE: {
                if (isRightSide) {
                    wlp.y = tempY;
                } else {
                    wlp.x = tempX;
                    wlp.y = tempY;
                }
            }
            break;
        }

        wm.updateViewLayout(this, wlp);
    }

    private int dip2Px(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics()
                .density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 4dp at density
        // 2.625 is 10.5+0.5=11.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 拦截返回键
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key closes the tip and is consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//拦截返回
            remove();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
