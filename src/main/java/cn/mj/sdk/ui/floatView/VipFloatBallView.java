/*
 * Draws a draggable floating ball in its own window over an Activity, switches it between a full
 * icon and a narrower edge-tucked icon, and opens a web dialog when the full ball is tapped. The
 * constructor sizes the ball from the config, adds the window and loads the bitmaps through
 * updateConfig. displayFull then shows the ball and starts two Timer tasks whose messages reach
 * mTimerHandler, which first dims the icon and then shrinks the ball to the edge. onTouch drives
 * each gesture: it stops the timers, drags the window, snaps it to the nearest edge on release,
 * and then opens the dialog, expands the small ball or hides the ball if it was dropped on a
 * centered close tip. The flags isOnlyFullBall and isOnlySmall are set only through
 * resetRootViewStatus, decide which branch each step takes, and refreshBall redraws from them.
 */
package cn.mj.sdk.ui.floatView;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mj.sdk.apiAndCallback.UrlBuilder;
import cn.mj.sdk.ui.ActicitySide;
import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.ui.dialog.WebviewDialog;
import cn.mj.sdk.util.ResourceUtil;

import fusion.mj.communal.business.LoggerManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一开发更新悬浮ball,点击跳转网页样式。
 */
public class VipFloatBallView extends BaseFloatView implements IFloatView, View.OnTouchListener {
    /**
     * Dialog opened by showDialog, kept so that a second tap replaces it and the back key or
     * hideDialog can dismiss it.
     */
    WebviewDialog dialog;
    private LinearLayout rootView;
    private FrameLayout frame;
    private ImageView ballIv;
    private ImageView redDot;


    //消息类型
    private static final int TO_HALF_FLYING_BALL = 1;
    /**
     * Message codes for mTimerHandler: the half and small codes come from the Timer tasks and
     * displaySmall, and TO_HIDE_DIALOG comes from hideDialog when it is called off the handler's
     * thread.
     */
    private static final int TO_SMALL_FLYING_BALL = 2;
    private static final int TO_SHOW_ROT = 3;
    private static final int TO_REMOVE_TIPS = 4;
    private static final int TO_HIDE_DIALOG = 5;

    /**
     * Window alpha values: the resting full ball uses HALF_ALPHA, a touch or the first timer step
     * raises the window to FULL_ALPHA, and the red dot also takes HALF_ALPHA in the dimming step.
     */
    private static final float HALF_ALPHA = 0.7f;
    private static final float FULL_ALPHA = 1.0f;

    /**
     * Raw screen position of the last touch down, used only to measure the 10 px drag threshold.
     */
    int lastX;

    int lastY;

    /**
     * fullBitmap is the resting full ball, halfBitmap the dimmed step, touchBitmap the pressed
     * look and redDotBitmap the badge; all of them are loaded in updateConfig.
     */
    private Bitmap fullBitmap;
    private Bitmap halfBitmap;
    private Bitmap touchBitmap;
    private Bitmap redDotBitmap;

    private FloatViewConfig mFloatViewConfig;

    /**
     * 悬浮球所在的一侧
     * <p>
     * true：右侧
     * <p>
     * false:左侧
     */
    private boolean isRightSide = false;

    /**
     * 上一次记录的所在侧，用于判断是否需要刷新对齐方式
     */
    private boolean isLastSideRight = false;

    /**
     * Exclusive display states set by resetRootViewStatus. Both start false, so refreshBall
     * changes no image until displayFull or a timer step selects one.
     */
    private boolean isOnlyFullBall = false;
    private boolean isOnlySmall = false;


    /**
     * 判定当前touch事件中是否是滑动操作
     */
    private boolean isMoved = false;
    /**
     * One Timer per instance, created in the constructor and cancelled in recycle. The two tasks
     * are recreated in each startTimerTask because a cancelled TimerTask cannot be scheduled
     * again.
     */
    private Timer timer;
    private TimerTask halfTimerTask;
    private TimerTask hideTimerTask;

    /**
     * 整个悬浮按钮的宽和高
     */
    private int ball_full_width;
    /**
     * Pixel sizes come from dip2Px: the full ball is size by size dp, the tucked ball keeps that
     * height but is size / 2 + 3 dp wide, and the red dot is 8 dp square.
     */
    private int ball_full_height;
    private int ball_hide_width;
    private int ball_hide_height;
    private int red_dot_width;
    private int red_dot_height;


    /**
     * Offset of the finger inside the ball at touch down. It is subtracted from the raw position
     * while dragging so the ball does not jump under the finger.
     */
    private float touchStartY;
    private float touchStartX;

    /**
     * Close tip window. addCloseView builds it lazily after a long drag, and onFinishMoving
     * removes it and sets it back to null.
     */
    private FrameLayout frameTip;
    private RelativeLayout mCloseTips;
    private TextView mTvTips;
    private WindowManager.LayoutParams tipWlp;
    private boolean isHideFloat;//是否隐藏该悬浮球
    private String VIEW_TAG_DIALOG = "dialogView";

    private Bitmap leftBitmap;//左边图标

    private Bitmap rightBitmap;//右边图标

    private boolean hasShake = false;//抖动判断

    public VipFloatBallView(Activity activity, FloatViewConfig config) {
        super(activity, config.alignInParent);
        mFloatViewConfig = config;
        // Example: a ball size of 50 gives a full ball of 50 by 50 dp and a tucked width of 50 / 2
        // + 3 = 28 dp. Because of integer division, a size of 45 gives 22 + 3 = 25 dp.
        int size = config.getBallSize();
        ball_full_width = dip2Px(size);
        ball_full_height = dip2Px(size);
        ball_hide_width = dip2Px(size / 2 + 3);
        ball_hide_height = dip2Px(size);
        red_dot_width = dip2Px(8f);
        red_dot_height = dip2Px(8f);


        // alignInParent values of 4 and above start the ball on the right side; smaller values
        // leave it on the left.
        if (mFloatViewConfig.alignInParent >= 4) {
            isRightSide = true;
        }
        // rootView must already have been built by createViews, the only place that assigns it,
        // before this line adds it as this view's content.
        addView(rootView);

        try {
            // A failure to insert the window is only logged, so the view can exist without being
            // on screen.
            addView(this, getRootViewlayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bitmaps are loaded here because refreshBall needs them before displayFull draws
        // anything.
        if (mFloatViewConfig != null) {
            updateConfig(mFloatViewConfig);
        }
        // The Timer is created last; startTimerTask and recycle both depend on it being non-null.
        timer = new Timer();
    }

    /**
     * Builds the close tip in a separate, centered, non-focusable window. It is 148 by 148 dp when
     * the screen is taller than it is wide, and 256 by 148 dp otherwise.
     */
    private void addCloseView() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // On Android P and later, the tip window may be laid out under a short-edge display
        // cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;            //设置具体的视图状态
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        frameTip = new FrameLayout(getContext());
        ViewGroup.LayoutParams frameLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        frameTip.setLayoutParams(frameLP);

        FrameLayout.LayoutParams lp;
        if (getScreenHeight() > getScreenWidth())
            lp = new FrameLayout.LayoutParams(dip2Px(148), dip2Px(148));
        else
            lp = new FrameLayout.LayoutParams(dip2Px(256), dip2Px(148));
        lp.gravity = Gravity.CENTER;

        mCloseTips = new RelativeLayout(getContext());
        mCloseTips.setLayoutParams(lp);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(10f);
        backgroundDrawable.setColor(0x59000000);
        mCloseTips.setBackground(backgroundDrawable);


        mTvTips = new TextView(getContext());
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        lp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mTvTips.setLayoutParams(lp2);
        mTvTips.setTextColor(Color.WHITE);
        mTvTips.setText("拖动到此\n关闭悬浮按钮");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
            mTvTips.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mTvTips.setTextSize(20);
        mCloseTips.addView(mTvTips);

        frameTip.addView(mCloseTips);


        // The tip gets its own window params, separate from the ball window, and onFinishMoving
        // removes it with removeViewFromWindow.
        addView(frameTip, params);
    }

    /**
     * Builds the tree rootView, then frame, then ballIv with redDot on top. Each view is created
     * only once, but addView runs on every call, so this must run only once: re-adding a child
     * that already has a parent throws.
     */
    @Override
    public void createViews() {
        if (rootView == null) {
            rootView = new LinearLayout(getContext());
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rootView.setOrientation(LinearLayout.HORIZONTAL);
        }
        if (frame == null) {
            frame = new FrameLayout(getContext());
            frame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (ballIv == null) {
            ballIv = new ImageView(getContext());
            ballIv.setLayoutParams(new FrameLayout.LayoutParams(ball_full_width, ball_full_height));
            ballIv.setScaleType(ImageView.ScaleType.FIT_XY);
            ballIv.setClickable(true);
            // This view is the touch listener, so all drag and tap handling goes through onTouch.
            ballIv.setOnTouchListener(this);
        }
        frame.addView(ballIv);
        if (redDot == null) {
            redDot = new ImageView(getContext());
            redDot.setScaleType(ImageView.ScaleType.FIT_XY);
            redDot.setClickable(false);
        }
        refreshFullStateRightRedDot();//初始状态，右侧显示红点
        frame.addView(redDot);
        // The dot is placed at the right edge of the full ball before it is added, but it stays
        // invisible here.
        redDot.setVisibility(View.INVISIBLE);
        //根据所在侧设置对齐方式
        refreshRootViewGravity();
        rootView.addView(frame);

        // The ball stays hidden until displayFull makes it visible.
        this.setVisibility(GONE);
    }

    /**
     * Reads the VIP page address, plus the qq and desc fields from the config's otherParams JSON.
     * If the address is empty it shows a toast. If qq is empty or missing, including when the JSON
     * cannot be parsed and qq keeps its "" default, no dialog opens.
     */
    public void showDialog() {
        String url = UrlBuilder.getInstance().getBaseUrl(UrlBuilder.TYPE_VIP).toString();
        if (TextUtils.isEmpty(url)){
            Toast.makeText(getContext(),"无法获取信息...",Toast.LENGTH_SHORT).show();
            return;
        }
        String qq = "";
        String desc = "";
        try {
            JSONObject jsonObject = new JSONObject(mFloatViewConfig.otherParams);
            qq = jsonObject.optString("qq", "");
            desc = jsonObject.optString("desc", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(qq)) {
            // A dialog that is already showing is dismissed before its reference is replaced, so
            // at most one stays open.
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            dialog = new WebviewDialog(getContext(), url, qq, desc);
            dialog.show();
        }
    }

    /**
     * Dialog work must run on the main thread. A call from another thread posts TO_HIDE_DIALOG,
     * and the handler calls this method again on its own thread. The reference is cleared after
     * the dialog is dismissed.
     */
    private void hideDialog() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mTimerHandler.sendEmptyMessage(TO_HIDE_DIALOG);
        } else {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }
    }

    /**
     * 设置新样式属性
     *
     * @param config
     */
    @Override
    public void updateConfig(FloatViewConfig config) {
        // Each of the four icons follows the same steps: resolve the configured address to a local
        // png through FlyingBall, decode it if the file exists, and otherwise fall back to a
        // bundled drawable. A missing file keeps whatever bitmap the field already holds, so only
        // the first call is sure to fall back.
        String fullPath = FlyingBall.getInstance().getFileByUrl(getContext(), config.fullPath, "png").getAbsolutePath();
        if (!TextUtils.isEmpty(fullPath) && new File(fullPath).exists()) {
            fullBitmap = BitmapFactory.decodeFile(fullPath);
        }
        if (fullBitmap == null) {
            fullBitmap = BitmapFactory.decodeResource(getResources(),
                    ResourceUtil.getResId(getContext(), "drawable", UiConstants.get().getDrawable().pb_float_view_icon_default()));
        }

        // The touchPath image serves as the dimmed half-state icon, and its copy below serves as
        // the pressed icon.
        String halfPath = FlyingBall.getInstance().getFileByUrl(getContext(), config.touchPath, "png").getAbsolutePath();
        if (!TextUtils.isEmpty(halfPath) && new File(halfPath).exists()) {
            halfBitmap = BitmapFactory.decodeFile(halfPath);
        }
        if (halfBitmap == null) {
            halfBitmap = BitmapFactory.decodeResource(getResources(),
                    ResourceUtil.getResId(getContext(), "drawable", UiConstants.get().getDrawable().pb_float_view_icon_default_half()));
        }

        String leftPath = FlyingBall.getInstance().getFileByUrl(getContext(), config.leftPath, "png").getAbsolutePath();
        if (!TextUtils.isEmpty(leftPath) && new File(leftPath).exists()) {
            leftBitmap = BitmapFactory.decodeFile(leftPath);
        }
        if (leftBitmap == null) {
            leftBitmap = BitmapFactory.decodeResource(getResources(),
                    ResourceUtil.getResId(getContext(), "drawable", UiConstants.get().getDrawable().pb_float_view_icon_hide_left()));
        }

        String rightPath = FlyingBall.getInstance().getFileByUrl(getContext(), config.rightPath, "png").getAbsolutePath();
        if (!TextUtils.isEmpty(rightPath) && new File(rightPath).exists()) {
            rightBitmap = BitmapFactory.decodeFile(rightPath);
        }
        if (rightBitmap == null) {
            rightBitmap = BitmapFactory.decodeResource(getResources(),
                    ResourceUtil.getResId(getContext(), "drawable", UiConstants.get().getDrawable().pb_float_view_icon_hide_right()));
        }

        // touchBitmap is an immutable ARGB_8888 copy, a separate Bitmap object from halfBitmap.
        touchBitmap = halfBitmap.copy(Bitmap.Config.ARGB_8888, false);
        redDotBitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getResId(getContext(), "drawable", UiConstants.get().getDrawable().pb_dot_red()));
    }

    /**
     * Shows the ball in the full state, redraws it and restarts the auto-shrink timers. The frame
     * shakes only on the first call per instance, guarded by hasShake.
     */
    @Override
    public void displayFull(Activity activity) {
        Log.i("f_sdk","displayFull: view");
        this.setVisibility(View.VISIBLE);
        resetRootViewStatus(false, true);

        refreshBall();
        startTimerTask();

        if (!hasShake) {
            hasShake = true;
            Log.i("f_sdk","displayFull: startShakeByPropertyAnim");
            // With these arguments the frame shrinks to 0.8 at 500 ms, grows to 1.1 from 1000 to
            // 1500 ms and returns to 1 at 2000 ms. Meanwhile it tilts between -5 and 5 degrees,
            // switching every 200 ms.
            startShakeByPropertyAnim(frame, 0.8f, 1.1f, 5, 2000);
        }

    }

    /**
     * Goes through the handler instead of switching directly, so the change runs on the handler's
     * thread. The handler ignores it unless the ball is in the full state.
     */
    public void displaySmall() {
        Message msg = mTimerHandler.obtainMessage();
        msg.what = TO_SMALL_FLYING_BALL;
        mTimerHandler.sendMessage(msg);
        stopTimerTask();
    }

    /**
     * Hides the ball without removing its window. Off the main thread it posts the change to the
     * Activity; if the context is not an Activity, nothing is hidden. The timers are stopped in
     * either case.
     */
    @Override
    public void disappear() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.setVisibility(View.GONE);
        } else {
            Context context = getContext();
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VipFloatBallView.this.setVisibility(View.GONE);
                    }
                });
            }
        }
        stopTimerTask();
    }


    /**
     * Schedules only in the full state. The dimming task first fires at 10 s and the shrink task
     * at 12 s, both repeating every 3 s. After the first shrink the handler sees isOnlyFullBall
     * false and ignores the repeats.
     */
    private void startTimerTask() {
        // Old tasks are cancelled first so that a restart never leaves two pairs running.
        if (halfTimerTask != null) {
            try {
                halfTimerTask.cancel();
                halfTimerTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (hideTimerTask != null) {
            try {
                hideTimerTask.cancel();
                hideTimerTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        halfTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so it only posts a message; the view itself is
                // changed in mTimerHandler.
                Message msg = mTimerHandler.obtainMessage();
                msg.what = TO_HALF_FLYING_BALL;
                mTimerHandler.sendMessage(msg);
            }
        };
        hideTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = mTimerHandler.obtainMessage();
                msg.what = TO_SMALL_FLYING_BALL;
                mTimerHandler.sendMessage(msg);
            }
        };
        if (isOnlyFullBall) {
            timer.schedule(halfTimerTask, 10 * 1000L, 3 * 1000L);
            timer.schedule(hideTimerTask, 12 * 1000L, 3 * 1000L);
        }

    }

    /**
     * Cancelling prevents future runs, but a message already posted still reaches the handler,
     * which re-checks the state flag.
     */
    private void stopTimerTask() {
        if (halfTimerTask != null) {
            halfTimerTask.cancel();
            halfTimerTask = null;
        }

        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates this view. Every view change triggered by the Timer or by hideDialog happens there.
     */
    private final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == TO_SMALL_FLYING_BALL) {//小悬浮球
                if (isOnlyFullBall) {
                    resetRootViewStatus(true, false);
                    refreshBall();
                }
            } else if (msg.what == TO_HALF_FLYING_BALL) {
                if (isOnlyFullBall) {
                    // In the dimming step the icon changes to halfBitmap and the red dot fades to
                    // HALF_ALPHA, while the window alpha goes up to FULL_ALPHA.
                    redDot.setAlpha(HALF_ALPHA);
                    ballIv.setImageBitmap(halfBitmap);
                    getRootViewlayoutParams().alpha = FULL_ALPHA;
                    updateViewLayout(VipFloatBallView.this, getRootViewlayoutParams());
                }
            } else if (msg.what == TO_REMOVE_TIPS) {
                removeTips();
            } else if (msg.what == TO_HIDE_DIALOG) {
                hideDialog();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Removes a child tagged "game" from rootView if one is present; if none is present it does
     * nothing.
     */
    void removeTips() {
        View gameView = rootView.findViewWithTag("game");//移除标签为game的提示
        if (gameView != null) {
            rootView.removeView(gameView);
        }
    }

    /**
     * Posted by refreshBall so that refreshToDisplaySpace runs on a later turn of the UI queue,
     * after the size and window changes just requested.
     */
    private Runnable refreshToDisplaySpaceRunable = new Runnable() {
        @Override
        public void run() {
            refreshToDisplaySpace();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event stops the timers so the ball cannot shrink in the middle of a gesture;
        // ACTION_UP restarts them in the full state.
        stopTimerTask();
        int nowX = (int) event.getRawX();
        int nowY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = nowX;
                lastY = nowY;
                // Start time of the press. onMoving reads it for the 1000 ms long-press rule, and
                // it is reset to 0 on release.
                lastTouchDownTime = System.currentTimeMillis();
                // Example: a press 30 px from the ball's left edge at raw x 500 puts the window at
                // x 470 during the drag, keeping the same point under the finger.
                touchStartX = event.getX();
                touchStartY = event.getY();
                isMoved = false;
                removeTips();

                // Pressing shows the full-size pressed icon with an opaque window. The dot goes on
                // the inner side: the left when the ball sits on the right side.
                redDot.setImageBitmap(redDotBitmap);
                if (isRightSide) {
                    refreshFullStateLeftRedDot();
                } else {
                    refreshFullStateRightRedDot();
                }
                ViewGroup.LayoutParams layoutParams = ballIv.getLayoutParams();
                layoutParams.width = ball_full_width;
                layoutParams.height = ball_full_height;
                ballIv.setImageBitmap(touchBitmap);
                getRootViewlayoutParams().alpha = FULL_ALPHA;
                updateViewLayout(VipFloatBallView.this, getRootViewlayoutParams());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the full ball can be dragged. The small ball ignores moves, so its release
                // always counts as a tap.
                if (isOnlyFullBall) {
                    // A move counts as a drag once the finger is more than 10 px from the touch
                    // down point on either axis. Until then the window stays put and isMoved stays
                    // false, so the release is treated as a tap.
                    if (isMoved || Math.abs(nowX - lastX) > 10 || Math.abs(nowY - lastY) > 10) {
                        isMoved = true;
                        getRootViewlayoutParams().x = (int) (nowX - touchStartX);
                        getRootViewlayoutParams().y = (int) (nowY - touchStartY);
                        updateViewLayout(VipFloatBallView.this, getRootViewlayoutParams());
                        onMoving();
                    }
                }
                break;// end MotionEvent.ACTION_MOVE
            case MotionEvent.ACTION_UP:
                // Clearing the press time stops onMoving from acting after release.
                lastTouchDownTime = 0L;
                // 松开后自动移动到边界
                moveTOBoundary();

                // Snapping happens before the tap checks, so popupTranslateShow reads isRightSide
                // as moveTOBoundary just set it.
                if (isOnlyFullBall && !isMoved) {
                    popupTranslateShow();
                }

                //判断是否是如果是只显示了小的悬浮球，则必点击切换大的悬浮球
                if (!isMoved && isOnlySmall) {
                    resetRootViewStatus(false, true);
                }

                // 完整悬浮球被拖动后，若所在侧改变则刷新对齐方式
                if (isOnlyFullBall && isMoved && isRightSide != isLastSideRight) {
                    refreshRootViewGravity();
                    isLastSideRight = isRightSide;
                }

                // Redraws from the state as it now stands. A tap on the small ball ends here in
                // the full state, and the timers below then start for it.
                refreshBall();
                if (isOnlyFullBall) {
                    startTimerTask();
                }
                touchStartY = 0;
                touchStartX = 0;
                // This runs after the redraw, so a drop on the close tip hides the ball as the
                // last step.
                onFinishMoving();
                break;
        }
        // Returning false leaves the event unconsumed, so the clickable ImageView still runs its
        // own handling.
        return false;
    }

    /**
     * 根据浮窗所在的四个边方位来动态的移动到最近的屏幕边界
     */
    void moveTOBoundary() {
        // Snaps the window to the nearer of the two screen edges that border its quadrant, as
        // reported by getAlignInScreen, by setting x or y to 0, to the screen width or to the
        // screen height.
        WindowManager.LayoutParams wlp = getRootViewlayoutParams();
        int height = getScreenHeight();
        int width = getScreenWidth();
        int pos = getAlignInScreen();
        // The side the ball is on: quadrants 1 and 2 are the right half.
        isRightSide = pos == 1 || pos == 2;
        switch (pos) {
            case 2:
                // Quadrant 2 compares the distance to the right edge with the distance to the
                // bottom. Example: width 1080, height 1920, x 900 and y 1500 give 180 < 420, so x
                // becomes 1080.
                if (width - wlp.x < height - wlp.y) {
                    wlp.x = width;
                } else {
                    wlp.y = height;
                }
                break;
            case 3:
                // Quadrant 3 compares the distance to the left edge with the distance to the
                // bottom.
                if (wlp.x < height - wlp.y) {
                    wlp.x = 0;
                } else {
                    wlp.y = height;
                }
                break;
            case 0:
                // Example: x 100 and y 400 make x > y false, so x becomes 0 and the ball moves to
                // the left edge at the same height.
                if (wlp.x > wlp.y) {//左边距大于上边距
                    wlp.y = 0;
                } else {
                    wlp.x = 0;
                }
                break;
            case 1:
                if (width - wlp.x < wlp.y) {//右边距小于上边距
                    wlp.x = width;
                } else {
                    wlp.y = 0;
                }
                break;
            default:
                break;
        }
        updateViewLayout(VipFloatBallView.this, wlp);
    }

    /**
     * Plays a single keyframed animator on scale X, scale Y and rotation together. Keyframe
     * positions are fractions of durationTime, and a null view is skipped.
     */
    private void startShakeByPropertyAnim(final View view, float scaleSmall, float scaleLarge, float
            shakeDegrees,
                                          long durationTime) {
        if (view == null) {
            return;
        }
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.25f, scaleSmall), Keyframe.ofFloat(.5f, scaleLarge), Keyframe.ofFloat(
                        .75f, scaleLarge), Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.25f, scaleSmall), Keyframe.ofFloat(.5f, scaleLarge), Keyframe.ofFloat(
                        .75f, scaleLarge), Keyframe.ofFloat(1f, 1f));

        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0, 0), Keyframe.ofFloat(.1f, -shakeDegrees),
                Keyframe.ofFloat(0.2f, shakeDegrees), Keyframe.ofFloat(.3f, -shakeDegrees),
                Keyframe.ofFloat(0.4f, shakeDegrees), Keyframe.ofFloat(.5f, -shakeDegrees),
                Keyframe.ofFloat(0.6f, shakeDegrees), Keyframe.ofFloat(.7f, -shakeDegrees),
                Keyframe.ofFloat(0.8f, shakeDegrees), Keyframe.ofFloat(.9f, -shakeDegrees),
                Keyframe.ofFloat(1, 0));

        ObjectAnimator objAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY,
                pvhRotate);
        objAnimator.setDuration(durationTime);
        objAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        objAnimator.start();
    }

    /**
     * 显示平移变量动画
     */
    public void popupTranslateShow() {
        // Logs the tap, then slides the frame one view width outward, toward the ball's side, over
        // 500 ms; the AnticipateInterpolator first pulls it slightly back. showDialog runs when
        // the slide ends. Without fill-after, the frame then returns to its place.
        LoggerManager.get().log("2", "2.1", "点击vip浮标");

        AnticipateInterpolator interpolator = new AnticipateInterpolator();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, isRightSide ? getWidth() : -getWidth(), 0, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setInterpolator(interpolator);
        frame.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 旋转弹出交互页面
     */
    private void popupRotateShow() {
        // Spins ballIv once around its center in 500 ms at constant speed, then starts
        // ActicitySide from the view's context.
        LinearInterpolator interpolator = new LinearInterpolator();
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(false);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(interpolator);
        ballIv.startAnimation(rotateAnimation);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(getContext(), ActicitySide.class);
                getContext().startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * Zero means no press is in progress.
     */
    private long lastTouchDownTime = 0L;

    private void onMoving() {
        // Acts only during drags, and only once the press has lasted 1000 ms. The tip is created
        // on the first such move and reused until onFinishMoving.
        if (lastTouchDownTime == 0L) return;
        if (System.currentTimeMillis() - lastTouchDownTime < 1000L) return;
        if (frameTip == null) {
            addCloseView();//按住超过1000毫秒后显示关闭提示
        }

        // Hit zone of the centered close tip, tested against the window's top-left corner. For
        // example, a screen 1080 px wide and a tip 444 px wide give left 318 and right 762. Right
        // after the tip window is added its size is still 0, so the zone only gets its real extent
        // on later moves.
        int left = getScreenWidth() / 2 - mCloseTips.getWidth() / 2;
        int right = getScreenWidth() / 2 + mCloseTips.getWidth() / 2;
        int bottom = getScreenHeight() / 2 + mCloseTips.getHeight() / 2;
        int top = getScreenHeight() / 2 - mCloseTips.getHeight() / 2;
        WindowManager.LayoutParams curLp = getRootViewlayoutParams();
        // The test uses the window's top-left corner, so the ball counts as over the tip once that
        // corner enters the zone. The left, top and bottom bounds are exclusive; the right bound
        // is inclusive.
        isHideFloat = (curLp.x > left && curLp.x <= right && curLp.y > top && curLp.y < bottom);
        // The color is set only when it changes: red while over the zone, white otherwise.
        if (isHideFloat && mTvTips.getCurrentTextColor() != Color.RED) {
            mTvTips.setTextColor(Color.RED);
        } else if (!isHideFloat && mTvTips.getCurrentTextColor() != Color.WHITE) {
            mTvTips.setTextColor(Color.WHITE);
        }
    }

    private void onFinishMoving() {
        // Does nothing unless the close tip was shown. Otherwise it removes the tip and, if the
        // last move ended over the zone, hides the ball and shows a toast, posting the toast to
        // the Activity when off the main thread.
        if (frameTip == null) return;
        removeViewFromWindow(frameTip);
        frameTip = null;
        if (isHideFloat) {
            disappear();
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toast.makeText(getContext(), "重新开启应用或登陆将再次显示悬浮按钮", Toast.LENGTH_SHORT).show();
            } else {
                if (getContext() != null) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "重新开启应用或登陆将再次显示悬浮按钮", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            stopTimerTask();
        }
    }

    /**
     * Every call in this class sets exactly one of the two flags true, which keeps the states
     * exclusive.
     */
    private void resetRootViewStatus(boolean isOnlySmall, boolean isOnlyFullBall) {
        this.isOnlySmall = isOnlySmall;
        this.isOnlyFullBall = isOnlyFullBall;
    }

    private void refreshBall() {
        // Small state: the side icon (rightBitmap on the right side), the dot at 0.5 alpha on the
        // inner side, ball_hide_width and an opaque window. Full state: the full icon at full size
        // with the window at HALF_ALPHA. With neither flag set, only the post at the end runs.
        ViewGroup.LayoutParams layoutParams = ballIv.getLayoutParams();
        if (isOnlySmall) {
            redDot.setAlpha(0.5f);
            if (isRightSide) {
                ballIv.setImageBitmap(rightBitmap);
                refreshHideStateLeftRedDot();
            } else {
                ballIv.setImageBitmap(leftBitmap);
                refreshHideStateRightRedDot();
            }
            layoutParams.height = ball_hide_height;
            layoutParams.width = ball_hide_width;
            ballIv.setLayoutParams(layoutParams);

            getRootViewlayoutParams().alpha = FULL_ALPHA;
            updateViewLayout(VipFloatBallView.this, getRootViewlayoutParams());

        } else if (isOnlyFullBall) {
            redDot.setImageBitmap(redDotBitmap);
            if (isRightSide) {
                refreshFullStateLeftRedDot();
            } else {
                refreshFullStateRightRedDot();
            }
            layoutParams.width = ball_full_width;
            layoutParams.height = ball_full_height;
            ballIv.setLayoutParams(layoutParams);
            ballIv.setImageBitmap(fullBitmap);
            getRootViewlayoutParams().alpha = HALF_ALPHA;
            updateViewLayout(VipFloatBallView.this, getRootViewlayoutParams());
        }

        rootView.post(refreshToDisplaySpaceRunable);
    }

    private void refreshFullStateLeftRedDot() {
        // Full-state dot: 8 dp square, 3 dp from the top, pinned to the left or right edge of
        // frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(red_dot_width, red_dot_height);
        lp.gravity = Gravity.LEFT;
        lp.topMargin = dip2Px(3);
        lp.rightMargin = dip2Px(2);
        redDot.setLayoutParams(lp);
    }

    private void refreshFullStateRightRedDot() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(red_dot_width, red_dot_height);
        lp.gravity = Gravity.RIGHT;
        lp.topMargin = dip2Px(3);
        lp.rightMargin = dip2Px(2);
        redDot.setLayoutParams(lp);
    }

    private void refreshHideStateLeftRedDot() {
        // Tucked-state dot: placed lower, 10 dp from the top, with no side margin.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(red_dot_width, red_dot_height);
        lp.gravity = Gravity.LEFT;
        lp.topMargin = dip2Px(10);
        redDot.setLayoutParams(lp);
    }

    private void refreshHideStateRightRedDot() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(red_dot_width, red_dot_height);
        lp.gravity = Gravity.RIGHT;
        lp.topMargin = dip2Px(10);
        redDot.setLayoutParams(lp);
    }

    /**
     * isRightSide：true：右侧显示，左侧隐藏；
     * <p>
     * false: 右侧隐藏，左侧显示；
     */
    private void refreshRootViewGravity() {

        // Aligns frame within rootView to the ball's side. After a drag, onTouch calls this only
        // when the side has changed since the last refresh, which isLastSideRight tracks.
        if (isRightSide) {
            rootView.setGravity(Gravity.RIGHT);
        } else {
            rootView.setGravity(Gravity.LEFT);
        }
    }

    @Override
    public void recycle() {
        // Removes the window, cancels the Timer and its thread, and recycles fullBitmap. The timer
        // is then null, so displayFull must not be called afterwards.
        removeViewFromWindow(this);
        stopTimerTask();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.fullBitmap != null) {
            this.fullBitmap.recycle();
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events are consumed here, both the press and the release, and their only effect
        // is to close the dialog. Other keys follow the default path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hideDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


}
