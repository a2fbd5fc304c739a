/*
 * Owns one window-manager window per float view. The constructor builds the layout params from the
 * activity's window manager, the screen size and the cutout list, then lets the subclass build its
 * children. Subclasses move the window by editing the shared wlp from getRootViewlayoutParams and
 * calling updateViewLayout. Screen-size and quadrant reads use the cached width and height, which
 * only a configuration change refreshes.
 */
package cn.mj.sdk.ui.floatView;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.mj.sdk.util.ScreenInfoUtils;

import java.util.List;

/**
 * 悬浮窗基类：窗口参数、窗口的添加/更新/移除、屏幕尺寸与刘海避让。
 * 子类在createViews中创建自己的子View，构造方法结束前即已调用。
 */
public abstract class BaseFloatView extends FrameLayout {

    private Activity mActivity;
    private WindowManager wm;
    private WindowManager.LayoutParams wlp;
    private int screenWidth;
    private int screenHeight;
    /**
     * Captured once at construction; a rotation does not refresh it, so refreshToDisplaySpace
     * keeps testing these same rects.
     */
    private List<Rect> displayCutouts;

    public BaseFloatView(Activity activity, int alignInParent) {
        super(activity);
        mActivity = activity;
        createWM(alignInParent);
        // Runs inside the base constructor, before subclass field initializers, so createViews
        // cannot rely on subclass fields assigned in their declarations or in the subclass
        // constructor.
        createViews();
    }

    /**
     * 创建悬浮窗的子View
     */
    public abstract void createViews();

    private void createWM(int alignInParent) {
        wm = mActivity.getWindowManager();
        refreshScreenSize();

        wlp = new WindowManager.LayoutParams();
        // An application window type, added through the activity's own WindowManager, which
        // supplies the activity's window token.
        wlp.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        wlp.format = PixelFormat.RGBA_8888;
        // Not focusable, so key events and the keyboard stay with the game window.
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        wlp.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        displayCutouts = ScreenInfoUtils.getDisplayCutouts(mActivity);

        // The screen size must already be refreshed, since the initial position is computed from
        // it.
        FlyingBallViewWithPng.alignWindow(wlp, alignInParent, screenWidth, screenHeight);
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void refreshScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public WindowManager.LayoutParams getRootViewlayoutParams() {
        return wlp;
    }

    /**
     * 以窗口方式添加
     */
    public void addView(View view, WindowManager.LayoutParams params) {
        wm.addView(view, params);
    }

    /**
     * 更新窗口布局
     */
    public void updateViewLayout(View view, WindowManager.LayoutParams params) {
        wm.updateViewLayout(view, params);
    }

    public void removeViewFromWindow(View view) {
        try {
            wm.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 窗口所在的象限：0左上，1右上，2右下，3左下
     */
    public int getAlignInScreen() {
        // Example: on a 1080x1920 screen, x=600 and y=100 are right and top, so the result is
        // quadrant 1.
        boolean right = wlp.x >= screenWidth / 2;
        boolean bottom = wlp.y >= screenHeight / 2;
        if (!bottom) {
            return right ? 1 : 0;
        }
        return right ? 2 : 3;
    }

    public int dip2Px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5+0.5, which truncates to 28.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 与刘海区域重叠时，将窗口移到刘海上方（上方放不下时移到刘海下方）
     */
    public void refreshToDisplaySpace() {
        if (displayCutouts == null || displayCutouts.size() == 0) return;
        boolean crossed = false;
        int height = getHeight();
        // Uses the laid-out size from getWidth and getHeight, which are 0 before the first layout,
        // so calls only take effect after the view has been measured.
        Rect myRect = new Rect(wlp.x, wlp.y, wlp.x + getWidth(), wlp.y + height);
        for (Rect rect : displayCutouts) {
            if (crossLine(rect, myRect)) {
                crossed = true;
                // Example: a cutout with top 0 and bottom 80, and a view height of 120; 0 is less
                // than 120, so y becomes 80, just below the cutout.
                wlp.y = rect.top >= height ? rect.top - height : rect.bottom;
            }
        }
        if (crossed) updateViewLayout(this, wlp);
    }

    private boolean crossLine(Rect rect1, Rect rect2) {
        // Overlap test on the centres: on each axis the distance between centres must be strictly
        // less than half the summed sizes, so touching edges do not count; integer halving can
        // shift this by a pixel.
        return Math.abs((rect1.left + rect1.right) / 2 - (rect2.left + rect2.right) / 2)
                < (rect1.right + rect2.right - rect1.left - rect2.left) / 2
                && Math.abs((rect1.top + rect1.bottom) / 2 - (rect2.top + rect2.bottom) / 2)
                < (rect1.bottom + rect2.bottom - rect1.top - rect2.top) / 2;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 旋转后宽高互换；贴右边缘的窗口重新贴到新的右边缘
        boolean rightEdge = wlp.x >= screenWidth;
        refreshScreenSize();
        if (rightEdge) {
            wlp.x = screenWidth;
            updateViewLayout(this, wlp);
        }
    }
}
