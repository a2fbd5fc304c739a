/*
 * Shows a draggable floating ball in a window of the host activity, drawn from one of two cached
 * GIFs. The ball can open the user centre, show tip bubbles, and be dragged into a centred close
 * area to hide it. The constructor reads both GIFs, builds the window parameters and the view
 * tree, and adds the view hidden; it creates the Timer last. displayFull makes the ball visible in
 * the full state and arms timer tasks that later shrink it to the small state. Touches, timer
 * ticks, network replies and GIF retries change the shared wlp position and the isOnlyFullBall /
 * isOnlySmall flags, then call refreshBall to pick the GIF and apply the layout. After destroy,
 * mHandler drops every message because timer is null.
 */
package cn.mj.sdk.ui.floatView;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.apiAndCallback.UrlBuilder;
import cn.mj.sdk.ui.ActicitySide;
import cn.mj.sdk.ui.gif.GifImageView;
import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ScreenInfoUtils;
import cn.mj.sdk.util.SoundManager;

import fusion.mj.communal.business.LoggerManager;
import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view itself is the window content: rootView, a vertical LinearLayout, holds frame, which
 * holds ballIv. The whole tree is added to wm with wlp, and ballIv's touches come back to onTouch.
 */
public class FlyingBallViewWithGif extends FrameLayout implements View.OnTouchListener, IFloatView {
    /**
     * Message codes for mHandler. Timer ticks send 1 and 2, network replies send 3, 4 removes the
     * tip bubble, and the GIF loaders send 5 while a cached file is missing.
     */
    private static final int TO_HALF_FLYING_BALL = 1;
    private static final int TO_SMALL_FLYING_BALL = 2;
    private static final int TO_SHOW_ROT = 3;
    private static final int TO_REMOVE_TIPS = 4;
    private static final int TO_CHECK_GIF = 5;
    private static final float HALF_ALPHA = 1f;
    private static final float FULL_ALPHA = 1f;
    /**
     * Supplies alignInParent for the start point and the two GIF URLs whose cached copies are read
     * from disk.
     */
    FloatViewConfig mFloatViewConfig;
    /**
     * 屏幕宽高
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Full ball size in px. refreshBall uses it for both the small and the full state, and addTips
     * sizes the bubble from ball_full_width.
     */
    private int ball_full_width;
    private int ball_full_height;
    private int ball_hide_width;
    private int ball_hide_height;
    /**
     * Touch point inside the ball at ACTION_DOWN. Subtracting it from the raw point on ACTION_MOVE
     * keeps the same spot of the ball under the finger.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Window params of the ball, with gravity LEFT|TOP. x and y are its top-left corner in screen
     * pixels and are the one position used for drags, snapping, cutout checks and tip placement.
     */
    private WindowManager.LayoutParams wlp;
    private WindowManager.LayoutParams tipWlp;
    private LinearLayout rootView;
    private FrameLayout frame;
    private GifImageView ballIv;
    private WindowManager wm;
    /**
     * 是否在右边
     */
    private boolean isRightSide = false;
    /**
     * Set only in createWM when the start point is on the right; startMove skips its slide when it
     * is true.
     */
    private boolean isRightBall = false;
    /**
     * Side that rootView's gravity was last set for; ACTION_UP re-applies gravity only when
     * isRightSide differs from it.
     */
    private boolean isLastSideRight = false;
    /**
     * Full state. Dragging works only while this is true, and so does a tap that opens the user
     * centre; the timer ticks only shrink the ball from this state.
     */
    private boolean isOnlyFullBall = false;
    /**
     * Small state, entered from a timer tick or displaySmall. A tap while small restores the full
     * state instead of opening a page.
     */
    private boolean isOnlySmall = false;
    /**
     * Set during ACTION_MOVE once the finger has gone past the 10 px threshold, and reset on each
     * ACTION_DOWN.
     */
    private boolean isMoved = false;
    private FrameLayout frameTip;
    private RelativeLayout mCloseTips;
    private TextView mTvTips;
    /**
     * Set by onMoving when the ball's top-left corner lies inside the close area; onFinishMoving
     * reads it to decide whether to hide the ball.
     */
    private boolean isHideFloat;
    /**
     * Makes the shake in displayFull run only once per instance.
     */
    private boolean hasShake;
    /**
     * Set by startTimerTask and nulled by stopTimerTask.
     */
    private TimerTask halfTimerTask, hideTimerTask;
    /**
     * Created last in the constructor and nulled by destroy; mHandler treats a null timer as
     * destroyed.
     */
    private Timer timer;
    /**
     * 移动坐标
     */
    float lastRawX;
    /**
     * Raw touch-down point. It is used only for the 10 px move threshold and is cleared to 0 on
     * ACTION_UP.
     */
    float lastRawY;
    /**
     * 0 means no touch is in progress. onMoving waits until 1000 ms after this time before
     * offering the close area.
     */
    private long lastTouchDownTime;
    private Activity mContext;
    /**
     * Which GIF setGIF last chose: 1 for the hide GIF, 2 for the show GIF. setGIF returns at once
     * for the value already held, including this starting 1.
     */
    private int currentType = 1;
    /**
     * Cutout rects from ScreenInfoUtils, read once in createWM. When the list is null or empty,
     * the cutout checks change nothing.
     */
    List<Rect> displayCutouts;
    /**
     * At most one bubble exists: addTips returns while one is showing, and removeTips drops the
     * reference.
     */
    TipsFloatView tipsFloatView;
    Executor executor = null;
    /**
     * Whole file contents of the cached GIFs. Each stays null until its file exists and has been
     * read.
     */
    private byte[] hideGifBytes;
    private byte[] showGifBytes;
    /**
     * Built with the looper of the thread that constructs the view, so work sent from Timer and
     * network threads runs on that thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // destroy removed the window (timer is null): late timer, network and gif-check
            // messages are dropped.
            if (timer == null) return true;
            // First fires 10 s after startTimerTask, then every 3 s; it acts only while the ball
            // is full.
            if (msg.what == TO_HALF_FLYING_BALL) {
                if (isOnlyFullBall) {
                    wlp.alpha = HALF_ALPHA;
                    wm.updateViewLayout(FlyingBallViewWithGif.this, wlp);
                }
                return true;
            } else if (msg.what == TO_SMALL_FLYING_BALL) {
                // First fires 12 s after startTimerTask. It switches to the small state, swaps to
                // the hide GIF and asks the server for news; later ticks find isOnlyFullBall false
                // and do nothing.
                if (isOnlyFullBall) {
                    resetRootViewStatus(true, false);
                    refreshBall();
                    startGetRedNews();
                }
                return true;

            } else if (msg.what == TO_SHOW_ROT) {
                // A String is promo text, shown as a type 1 tip that opens the coupon page. An
                // Integer is a message count, shown as a type 3 tip. getInfo sends no obj, so only
                // the GIF restarts.
                ballIv.startAnimation();
                if (msg.obj instanceof String) {
                    addTips(msg.obj.toString(), 1);
                } else if (msg.obj instanceof Integer) {
                    addTips(String.format(Locale.CHINA, "您收到%s条信息", msg.obj.toString()), 3);
                }
                return true;
            } else if (msg.what == TO_REMOVE_TIPS) {
                removeTips();
                return true;
            } else if (msg.what == TO_CHECK_GIF) {
                // Retries reading both GIFs. Each loader that still misses its file queues this
                // message again 1 s later.
                resToBitmap(getContext());
                return true;
            }
            return false;
        }
    });

    /**
     * The call order matters. The sizes and isRightSide must be set before createViews, createWM
     * must set wm and wlp before the view is added, and the Timer comes last so that earlier
     * messages are dropped.
     */
    public FlyingBallViewWithGif(Activity context, FloatViewConfig floatViewConfig) {
        super(context);
        mContext = context;
        mFloatViewConfig = floatViewConfig;
        executor = Executors.newSingleThreadExecutor();
        // 全球状态的宽高
        ball_full_width = dip2Px(context, 50);
        ball_full_height = dip2Px(context, 50);
        // 移到到边界后的悬浮球大小
        ball_hide_width = dip2Px(context, 36);
        ball_hide_height = dip2Px(context, 50);
        // 样式: 4 to 6 sit on the right; 7, 8 and the centre slide to the left edge (startMove)
        if (mFloatViewConfig.alignInParent >= 4 && mFloatViewConfig.alignInParent <= 6) {
            isRightSide = true;
        }
        // 资源
        resToBitmap(this.mContext);
        // 创建WM根部局
        createWM();
        // 创建子布局
        createViews();
        // 添加根部局
        addView(rootView);
        // A failed window add only prints a trace. The view stays GONE until displayFull.
        try {
            wm.addView(this, wlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer = new Timer();
    }

    /**
     * 创建悬浮球的操作界面
     */
    private void createWM() {
        wm = mContext.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        wlp = new WindowManager.LayoutParams();
        // An application window with FLAG_NOT_FOCUSABLE: the ball takes touches on its own bounds,
        // while key input stays with the activity window.
        wlp.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the window reach into the cutout area; displayCutouts is used to move the ball
            // off it.
            wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        wlp.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        wlp.gravity = Gravity.LEFT | Gravity.TOP;

        // 控制坐标和安全区域
        displayCutouts = ScreenInfoUtils.getDisplayCutouts(mContext);

        // alignInParent picks the start point. For example, with screenHeight 1920, case 3 gives y
        // = 384 * 4 = 1536. The right-hand cases put x at screenWidth, and any unknown value falls
        // back to the left middle.
        switch (mFloatViewConfig.alignInParent) {
            case 1:
                // 左上
                wlp.x = 0;
                wlp.y = screenHeight/5;
                break;
            case 2:
                // 左中
                wlp.x = 0;
                wlp.y = screenHeight/2;
                break;
            case 3:
                // 左下
                wlp.x = 0;
                wlp.y = (screenHeight/5)*4;
                break;
            case 4:
                // 右上
                wlp.x = screenWidth;
                wlp.y = screenHeight/5;
                break;
            case 5:
                // 右中
                wlp.x = screenWidth;
                wlp.y = screenHeight/2;
                break;
            case 6:
                // 右下
                wlp.x = screenWidth;
                wlp.y = (screenHeight/5)*4;
                break;
            case 7:
                // 上中
                wlp.x = screenWidth/2;
                wlp.y = 0;
                break;
            case 8:
                // 下中
                wlp.x = screenWidth/2;
                wlp.y = screenHeight;
                break;
            default:
                wlp.x = 0;
                wlp.y = screenHeight/2;
                break;
        }

        // Only cases 4 to 6 set x to screenWidth, so only they mark the ball as starting on the
        // right.
        if (wlp.x == screenWidth) {
            isRightBall = true;
        }
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Builds the centred drop target shown during a long drag. It lives in its own window so it
     * stays put while the ball moves, and onFinishMoving removes it.
     */
    private void addCloseView() {
        // 创建tips的操作界面
        WindowManager.LayoutParams tipWlp = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            tipWlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        tipWlp.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        tipWlp.format = PixelFormat.RGBA_8888;
        tipWlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        tipWlp.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        tipWlp.gravity = Gravity.CENTER;
        tipWlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        tipWlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        frameTip = new FrameLayout(mContext);
        ViewGroup.LayoutParams frameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameTip.setLayoutParams(frameLayoutParams);
        FrameLayout.LayoutParams lp = null;
        // Portrait gets a 148 dp square; landscape gets a wider box of 256 by 148 dp.
        if (screenHeight > screenWidth) {
            lp = new FrameLayout.LayoutParams(dip2Px(mContext, 148), dip2Px(mContext, 148));
        }  else {
            lp = new FrameLayout.LayoutParams(dip2Px(mContext, 256), dip2Px(mContext, 148));
        }
        lp.gravity = Gravity.CENTER;
        mCloseTips = new RelativeLayout(mContext);
        mCloseTips.setLayoutParams(lp);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10f); //弧度
        // ARGB colour: translucent black behind white text.
        background.setColor(0x59000000);
        mCloseTips.setBackground(background);
        mTvTips = new TextView(mContext);
        RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mTvTips.setLayoutParams(tvLp);
        mTvTips.setTextColor(Color.WHITE);
        mTvTips.setText("拖动到此\n关闭悬浮按钮");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mTvTips.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        mTvTips.setTextSize(20);
        mCloseTips.addView(mTvTips);
        frameTip.addView(mCloseTips);
        wm.addView(frameTip, tipWlp);
    }

    /**
     * Moves the ball up so its bottom sits on the top of any cutout rect it overlaps, or below it
     * when there is no room above (a notch at the top edge). If several overlap, the last one in
     * the list wins. It reads getWidth/getHeight, so it must run after
     * layout, which is why refreshBall posts it.
     */
    private void refreshToDisplaySpace() {
        if(displayCutouts == null) {
            return;
        }
        if(displayCutouts.size() == 0) {
            return;
        }
        if(wlp == null) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        // Uses the current window position and the laid-out size. With a cutout of (0, 0, 1080,
        // 80) and a 150 px tall ball near the top, 0 >= 150 fails, so y becomes 80, just under the
        // cutout.
        Rect floatBallRect = new Rect(wlp.x, wlp.y, wlp.x + width, wlp.y + height);
        boolean needResetY = false;
        for (Rect rect : displayCutouts) {
            if(crossLine(rect, floatBallRect)) {
                needResetY = true;
                wlp.y = rect.top >= height ? rect.top - height : rect.bottom;
            }
        }
        if(wm != null && needResetY) {
            wm.updateViewLayout(FlyingBallViewWithGif.this, wlp);
        }
    }

    /**
     * Overlap test by centre distance: on each axis, the gap between centres must be smaller than
     * half the summed sizes. Example: (0,0,100,100) and (50,50,150,150) give a gap of 50 < 100 on
     * both axes, so the result is true. (0,0,100,100) and (100,0,200,100) give a gap of 100, which
     * is not < 100, so rects that only share an edge do not count.
     */
    boolean crossLine(Rect rect1, Rect rect2) {
        //判断矩形中心线的横坐标差值 < (两个矩形宽度之和/2)
        boolean overlapsX = Math.abs((((rect1.left + rect1.right) / 2) - (rect2.left + rect2.right) / 2))
                < (((rect1.right + rect2.right) - rect1.left - rect2.left)/2);
        //判断矩形中心线的纵坐标差值 < (两个矩形高度之和/2)
        boolean overlapsY = Math.abs((((rect1.top + rect1.bottom) / 2) - (rect2.top + rect2.bottom) / 2))
                < (((rect1.bottom + rect2.bottom) - rect1.top - rect2.top)/2);
        return overlapsX && overlapsY;
    }

    /**
     * 创建子布局的View控件
     */
    private void createViews() {

        if (rootView == null) {
            // 根部局
            rootView = new LinearLayout(mContext);
            ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootView.setLayoutParams(vlp);
            rootView.setOrientation(LinearLayout.VERTICAL);
        }

        if (frame == null) {
            // 根部局
            frame = new FrameLayout(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frame.setLayoutParams(lp);
        }


        if (ballIv == null) {
            // 悬浮球
            ballIv = new GifImageView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ball_full_width, ball_full_height);
            ballIv.setLayoutParams(layoutParams);
            ballIv.setScaleType(ImageView.ScaleType.FIT_XY);
            // Clickable, so the rest of the gesture keeps arriving after ACTION_DOWN even though
            // onTouch returns false.
            ballIv.setClickable(true);
            ballIv.setOnTouchListener(this);
            ballIv.setOnAnimationStop(new GifImageView.OnAnimationStop() {
                @Override
                public void onAnimationStop() {
                    Logger.d("---onAnimationStop");
                }
            });
            ballIv.setOnAnimationStart(new GifImageView.OnAnimationStart() {
                @Override
                public void onAnimationStart() {
                    Logger.d("---onAnimationStart");
                }
            });
        }


        // refreshRootViewGravity reads isRightSide, which the constructor sets before calling
        // this.
        frame.addView(ballIv);
        refreshRootViewGravity();
        rootView.addView(frame);

        // Starts hidden; displayFull is what makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * 进入全屏状态
     */
    @Override
    public void displayFull(Activity activity) {
        Log.i("f_sdk", "displayFull: gif");
        setVisibility(VISIBLE);
        // The full state is set first, so that refreshBall swaps to the show GIF and
        // startTimerTask actually schedules its tasks.
        resetRootViewStatus(false, true);
        refreshBall();

        startTimerTask();
        // The shake runs once per instance, and its end triggers startMove, the slide away from a
        // top-centre or bottom-centre start.
        if (!hasShake) {
            hasShake = true;
            Log.i("f_sdk", "displayFull: startShakeByPropertyAnim");
            startShakeByPropertyAnim(frame, 0.8f, 1.1f, 5, 2000);
        }
    }

    public void displaySmall() {
        // Goes through mHandler, whose case acts only while the ball is full, so a ball that is
        // already small stays as it is. The timers are stopped so no second shrink follows.
        Message msg = mHandler.obtainMessage();
        msg.what = TO_SMALL_FLYING_BALL;
        mHandler.sendMessage(msg);
        stopTimerTask();
    }

    @Override
    public void disappear() {
        // On the main thread it hides the view directly, or only redraws if it is already GONE.
        // From another thread the hide is posted to the activity's UI thread. Either way the timer
        // tasks are cancelled.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            } else {
                postInvalidate();
            }
        } else {
            if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                });
            }
        }
        stopTimerTask();
    }

    public boolean isDisappear() {
        return getVisibility() == GONE;
    }


    /**
     * Plays the raw "sound" resource, and only while the ball is not GONE.
     */
    public void displayRedDot(boolean display, boolean shine) {
        // 来消息了，且当前未不是隐藏状态
        if (!isDisappear()) {
            // 播放提示声音
            Logger.d("红点更新声音提示");
            SoundManager.getInstance(mContext).play(ResourceUtil.getResId(mContext, "raw", "sound"));
        }
    }

    public void hideRedDot() {

    }

    @Override
    public void recycle() {

    }

    @Override
    public void updateConfig(FloatViewConfig floatViewConfig) {

    }

    /**
     * Nulling timer is what makes mHandler drop late messages from network callbacks and GIF
     * retries.
     */
    public void destroy() {
        removeRootView();
        stopTimerTask();
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 半透明倒记时
     */
    private void startTimerTask() {
        // Old tasks are cancelled first so repeated calls do not stack ticks. New instances are
        // then built, because a TimerTask that has been cancelled cannot be scheduled again.
        if(halfTimerTask != null) {
            try {
                halfTimerTask.cancel();
                halfTimerTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(hideTimerTask != null) {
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
                Message msg = mHandler.obtainMessage();
                msg.what = TO_HALF_FLYING_BALL;
                mHandler.sendMessage(msg);
            }
        };
        hideTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = TO_SMALL_FLYING_BALL;
                mHandler.sendMessage(msg);
            }
        };
        // Tasks are scheduled only while the ball is full. schedule(task, delay, period) repeats
        // every 3000 ms after the first 10 s or 12 s delay.
        if(isOnlyFullBall) {
            timer.schedule(halfTimerTask, 10000, 3000);
            timer.schedule(hideTimerTask, 12000, 3000);
        }
    }

    /**
     * Cancel only stops future runs; a message that has already been sent to mHandler is still
     * handled.
     */
    private void stopTimerTask() {
        if(halfTimerTask!=null){ halfTimerTask.cancel();halfTimerTask = null;}
        if(hideTimerTask!=null){ hideTimerTask.cancel();hideTimerTask = null;}
    }

    private void removeRootView() {
        try {
            wm.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when there is no bubble, and logs the close only when one was showing.
     */
    void removeTips() {
        if(tipsFloatView!=null) {
            if(tipsFloatView.isShowing()) {
                LoggerManager.get().log("1", "1.3", "提示文字关闭");
                tipsFloatView.remove();
            }
            tipsFloatView=null;
        }
    }

    /**
     * 显示提示文字
     */
    void addTips(String msg, int type) {
        if(tipsFloatView!=null) {
            if(tipsFloatView.isShowing()) {
                return;
            }
        }

        // The bubble is sized from the ball. At 150 px it is 600 wide and 450 + 50 = 500 tall, and
        // y = wlp.y - 500 puts its bottom at the ball's top.
        int width = ball_full_width*4;
        int height = ball_full_width*3 + ball_full_width/3;
        int x, y;
        // On the right the bubble ends 50 px left of wlp.x; on the left it starts 50 px in from
        // the screen edge.
        if (isRightSide) {
            x = wlp.x - width - ball_full_width/3;
            y = wlp.y - height;
        } else {
            x = ball_full_width/3;
            y = wlp.y - height;
        }
        if(isRightSide) {
            tipsFloatView = new TipsFloatView(mContext, x, y, msg, width, height, true);
        } else {
            tipsFloatView = new TipsFloatView(mContext, x, y, msg, width, height, false);
        }
        // The type passed in chooses the page in goUserCenter: 1 for coupons, 3 for messages.
        tipsFloatView.setOnClickListener(view -> {
            LoggerManager.get().log("1", "1.2", "提示文字点击");
            goUserCenter(type);
            removeTips();
        });

        // Showing a tip also brings the ball back to the full state.
        resetRootViewStatus(false, true);
        refreshBall();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch cancels the shrink timers; ACTION_UP restarts them if the ball ends up full.
        stopTimerTask();
        float moveX = event.getRawX();
        float moveY = event.getRawY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                lastTouchDownTime = System.currentTimeMillis();
                // getX and getY are relative to ballIv, so they give the grab offset inside the
                // ball.
                touchStartX = event.getX();
                touchStartY = event.getY();
                isMoved = false;
                // 透明度改100%
                ViewGroup.LayoutParams layoutParams = ballIv.getLayoutParams();
                layoutParams.width = ball_full_width;
                layoutParams.height = ball_full_height;
                // Shows the last frame of the current GIF while the finger is down.
                ballIv.gotoFrame(ballIv.getFrameCount()-1);
                wlp.alpha = FULL_ALPHA;
                // A new touch closes any open tip bubble.
                removeTips();
                wm.updateViewLayout(FlyingBallViewWithGif.this, wlp);
                break;

            case MotionEvent.ACTION_MOVE:
                if (isOnlyFullBall) {
                    // Example: grabbing the ball 20 px from its left and moving the finger to raw
                    // x 500 puts the window at x 480.
                    wlp.x = (int) (moveX - touchStartX);
                    wlp.y = (int) (moveY - touchStartY);
                    wm.updateViewLayout(FlyingBallViewWithGif.this, wlp);
                    onMoving();
                    // isMoved once either axis is more than 10 px from the touch down point; a
                    // release without that is handled as a tap.
                    if (Math.abs(lastRawX - event.getRawX()) > 10 || Math.abs(lastRawY - event.getRawY()) > 10) {
                        isMoved = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Clearing the down time stops onMoving from acting until the next ACTION_DOWN.
                lastTouchDownTime = 0;
                lastRawX = 0;
                lastRawY = 0;
                // 吸附到左右边缘
                if (wlp.x >= screenWidth / 2) {
                    // With screenWidth 1080, any x of 540 or more lands here and snaps to 1080.
                    wlp.x = screenWidth;
                    isRightSide = true;
                } else if (wlp.x < screenWidth / 2) {
                    // Any x below half the width snaps to the left edge at 0.
                    wlp.x = 0;
                    isRightSide = false;
                }

                wm.updateViewLayout(FlyingBallViewWithGif.this, wlp);

                // 未移动则视为点击
                if (isOnlyFullBall && !isMoved) {
                    // A tap on the full ball plays the slide and opens the user centre.
                    if (isOnlyFullBall) {
                        popupTranslateShow();
                    }
                }

                // A tap on the small ball restores the full state; refreshBall below then swaps
                // the GIF.
                if (!isMoved) {
                    if (isOnlySmall) {
                        resetRootViewStatus(false, true);
                    }
                }

                // 刷新界面
                if (isOnlyFullBall && isMoved) {
                    // Gravity is re-applied only when the drag changed sides.
                    if (isRightSide != isLastSideRight) {
                        refreshRootViewGravity();
                        isLastSideRight = isRightSide;
                    }
                }
                refreshBall();
                // 重新开始半透明倒计时
                if (isOnlyFullBall) {
                    // The countdown restarts after every release, so the 10 s and 12 s delays
                    // count from the last touch.
                    startTimerTask();
                }
                touchStartX = touchStartY = 0;
                // Runs last, after the final position is applied, so the close area is removed and
                // a ball dropped on it is hidden.
                onFinishMoving();
                break;
        }
        // Returning false leaves the event to ballIv's own handling; because ballIv is clickable,
        // it still receives the rest of the gesture.
        return false;
    }

    /**
     * Does nothing unless a touch down was recorded and the finger has been down for at least
     * 1000 ms; then adds the close area if it is not there yet.
     */
    private void onMoving() {
        if(lastTouchDownTime == 0) {
            return;
        }
        if((System.currentTimeMillis() - lastTouchDownTime) < 1000) {
            return;
        }
        if(frameTip == null) {
            addCloseView();
        }
        // The close area is the tip box centred on screen, and the test uses only the ball's
        // top-left corner. Example: on a 1080x1920 screen with a 444 px box, x must be in (318,
        // 762] and y in (738, 1182). Right after addCloseView the box is not laid out yet, so its
        // size reads 0 and the zone is empty until a later move.
        int midX = screenWidth / 2;
        int left = midX - mCloseTips.getWidth()/2 ;
        int right = midX + mCloseTips.getWidth()/2;
        int bottom = screenHeight/2 + mCloseTips.getHeight()/2;
        int top = screenHeight/2 - mCloseTips.getHeight()/2;
        isHideFloat = (wlp.x > left && wlp.x <= right)&&(wlp.y > top && wlp.y < bottom);
        // The text turns red while the ball is over the zone and back to white when it leaves; the
        // colour checks avoid setting the same colour again.
        if(isHideFloat && mTvTips.getCurrentTextColor() != Color.RED) {
            mTvTips.setTextColor(Color.RED);
        } else {
            if(!isHideFloat && mTvTips.getCurrentTextColor() != Color.WHITE) {
                mTvTips.setTextColor(Color.WHITE);
            }
        }
    }

    private void onFinishMoving() {
        // No close area means the drag was never held long enough, so there is nothing to remove
        // or hide.
        if(frameTip == null) {
            return;
        }
        // 移除关闭提示区域
        wm.removeView(frameTip);
        frameTip = null;
        if(isHideFloat) {
            // disappear also cancels the timers, and the toast is shown on the UI thread whichever
            // thread this runs on.
            disappear();
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toast.makeText(mContext, "重新开启应用或登陆将再次显示悬浮按钮", Toast.LENGTH_SHORT).show();
            } else {
                if(mContext != null) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "重新开启应用或登陆将再次显示悬浮按钮", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
            stopTimerTask();
        }
    }


    /**
     * 震动动画
     *
     * @param duration      （ms）
     */
    private void startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float rotateDegrees,
                                          long duration) {
        // Scale dips to scaleSmall at 1/4 of the run and holds scaleLarge from 1/2 to 3/4.
        // Rotation flips sign every tenth; with 2000 ms that is every 200 ms.
        if (view == null) {
            return;
        }

        // Keyframe fractions are shares of the whole duration. The values are 1 at both ends, so
        // the view finishes at its normal scale.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0f, 1),
                Keyframe.ofFloat(1f / 4f, scaleSmall),
                Keyframe.ofFloat(2f / 4f, scaleLarge),
                Keyframe.ofFloat(3f / 4f, scaleLarge),
                Keyframe.ofFloat(1f, 1));

        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0f, 1),
                Keyframe.ofFloat(1f / 4f, scaleSmall),
                Keyframe.ofFloat(2f / 4f, scaleLarge),
                Keyframe.ofFloat(3f / 4f, scaleLarge),
                Keyframe.ofFloat(1f, 1));

        Keyframe k0 = Keyframe.ofFloat(0f, 0);
        Keyframe k1 = Keyframe.ofFloat(0.1f, -rotateDegrees);
        Keyframe k2 = Keyframe.ofFloat(0.2f, rotateDegrees);
        Keyframe k3 = Keyframe.ofFloat(0.3f, -rotateDegrees);
        Keyframe k4 = Keyframe.ofFloat(0.4f, rotateDegrees);
        Keyframe k5 = Keyframe.ofFloat(0.5f, -rotateDegrees);
        Keyframe k6 = Keyframe.ofFloat(0.6f, rotateDegrees);
        Keyframe k7 = Keyframe.ofFloat(0.7f, -rotateDegrees);
        Keyframe k8 = Keyframe.ofFloat(0.8f, rotateDegrees);
        Keyframe k9 = Keyframe.ofFloat(0.9f, -rotateDegrees);
        Keyframe kA = Keyframe.ofFloat(1f, 0);
        PropertyValuesHolder rotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, k0, k1, k2, k3, k4, k5, k6, k7, k8,
                k9, kA);

        // Animates frame, not the window, so only the drawn ball scales and rotates.
        ObjectAnimator shake = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, rotate);

        shake.setDuration(duration);
        shake.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Chains the slide to the edge onto the end of the shake.
                startMove();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });
        shake.start();
    }

    // 向边缘移动的动画，避开刘海区域
    public void startMove() {
        int width = getWidth();
        int height = getHeight();
        // Target y is the current y. Any overlapping cutout puts the ball just above it (below it
        // at the top edge).
        int y = wlp.y;
        // The cutout test places the ball at x = 0, where the slide ends, rather than at its
        // current x.
        Rect leftRect = new Rect(0, wlp.y, width, wlp.y + height);
         if(displayCutouts == null) {
             y = wlp.y;
         } else {
             for (Rect rect : displayCutouts) {
                 Logger.d(String.format("rect:%s ", rect.toString()));
                 if(crossLine(rect, leftRect)) {
                     y = rect.top >= height ? rect.top - height : rect.bottom;
                 }
             }
         }

        // Only a ball that starts between the edges and not on the right slides; left starts have
        // x 0 and skip the slide.
        if (wlp.x > 0 && wlp.x < screenHeight) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth / 2);
            int finalY = y;
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.setDuration(2000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // 得到当前值
                    int value = (int) valueAnimator.getAnimatedValue();
                    // As the value grows toward screenWidth / 2, x falls to 0 and y moves from
                    // near the screen middle to finalY. Example with width 1080, height 1920 and
                    // finalY 0: a value of 270 gives x 270, rate 0.5 and y = 0 + 0.5 * 960 = 480.
                    // The overshoot briefly pushes x below 0 and y past finalY before settling.
                    wlp.x = screenWidth / 2 - value;
                    int yRange = screenHeight/2 - finalY;
                    float rate = (float)wlp.x / ((float)screenWidth/2);
                    wlp.y = finalY + (int)(rate * yRange);

                    wm.updateViewLayout(FlyingBallViewWithGif.this, wlp);
                }
            });
            if (!isRightBall) {
                valueAnimator.start();
            }
        }
    }

    /**
     * 弹出操作界面
     */
    public void popupTranslateShow() {
        LoggerManager.get().log("1", "1.1", "图标点击");
        float fromXDelta = 0;
        // Slides frame one view width toward its edge; AnticipateInterpolator first pulls it back
        // a little. Without fill-after, the frame returns to its place when the animation ends.
        float toXDelta = isRightSide ? getWidth() : -getWidth();
        float fromYDelta = 0;
        float toYDelta = 0;
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setInterpolator(new AnticipateInterpolator());

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // new Handler() binds to the calling thread, which is the touch thread here. The user
        // centre opens 200 ms in, while the slide is still running, and type 0 always opens the
        // plain page.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                goUserCenter(0);
            }
        }, 200);
        frame.startAnimation(translateAnimation);

    }

    /**
     * 点击进入个人中心
     */
    void goUserCenter(int type) {
        // Type 3 opens the message URL and type 1 the coupon URL when UrlBuilder has one. Any
        // other type, or an empty URL, falls back to a plain intent for ActicitySide.
        Intent intent = null;
        if(type == 3) {
            StringBuffer activityUrl = UrlBuilder.getInstance().getBaseUrl(UrlBuilder.TYPE_MSG);
            if (!TextUtils.isEmpty(activityUrl)) {
                intent = ActicitySide.buildIntent(mContext, activityUrl.toString());
            }
        } else if(type == 1) {
            StringBuffer activityUrl = UrlBuilder.getInstance().getBaseUrl(UrlBuilder.TYPE_COUPON);
            if (!TextUtils.isEmpty(activityUrl)) {
                intent = ActicitySide.buildIntent(mContext, activityUrl.toString());
            }
        }
        if(intent == null) {
            intent = new Intent(mContext, ActicitySide.class);
        }
        mContext.startActivity(intent);
    }

    /**
     * 重置根布局的状态值
     */
    private void resetRootViewStatus(boolean onlySmall, boolean onlyFullBall) {
        // 在左右两边的小球状态
        isOnlySmall = onlySmall;
        // 全球状态
        isOnlyFullBall = onlyFullBall;
    }

    /**
     * 刷新子布局
     */
    private void refreshBall() {
        ViewGroup.LayoutParams layoutParams = ballIv.getLayoutParams();
        // Mirrors the ball around its vertical axis when it sits on the right.
        if (isRightSide) {
            ballIv.setRotationY(180);
        } else {
            ballIv.setRotationY(0);
        }
        // Small shows the hide GIF stopped at frame 0. Full shows the show GIF playing, where
        // index -1 skips the frame jump. setGIF ignores a call for the type already set.
        if (isOnlySmall) {
            layoutParams.height = ball_full_width;
            layoutParams.width = ball_full_width;
            ballIv.setLayoutParams(layoutParams);
            setGIF(1, 0, false);
        } else if (isOnlyFullBall) {
            layoutParams.width = ball_full_width;
            layoutParams.height = ball_full_height;
            ballIv.setLayoutParams(layoutParams);
            setGIF(2, -1, true);
        }

        // Posted so the cutout check reads the view size after the new layout pass.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // 避开刘海区域
                refreshToDisplaySpace();
            }
        });
    }


    /**
     * 获取用户信息
     */
    public void getInfo() {
        if (CallbackResultService.mSession == null) {
            return;
        }

        // Runs only with a session. The reply is decrypted, its send_focus_package is stored on
        // the session, and then the GIF is restarted through TO_SHOW_ROT without a tip. Network
        // errors are ignored, and bad JSON only prints a trace.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).getUserInfo(CallbackResultService.mSession.sessionId), new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    String jsonStr = ApiClient.getInstance(mContext).decryptResponseResult(response);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int send_focus_package = jsonObject.optInt("send_focus_package");
                    // 存放到session
                    CallbackResultService.mSession.attentionHavePrizeStatus = send_focus_package;
                    Message msg = mHandler.obtainMessage();
                    msg.what = TO_SHOW_ROT;
                    msg.sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ResponseErrorListener() {

            @Override
            public void onErrorResponse(Exception exception) {

            }
        });
    }

    public void startGetRedNews() {
        if (CallbackResultService.mSession == null) {
            return;
        }
        // Called when the ball shrinks. The result goes through mHandler, so the tip is built on
        // that handler's thread.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).getCouponNews(CallbackResultService.mSession.sessionId), new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    String jsonStr = ApiClient.getInstance(mContext).decryptResponseResult(response);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // type defaults to 3, so a reply without it is read as a message count. Type 1
                    // needs non-empty buoy_text and type 3 needs a non-zero count; anything else
                    // shows nothing.
                    int count = jsonObject.optInt("count", 0);
                    String buoy_text = jsonObject.optString("buoy_text", "");
                    int type = jsonObject.optInt("type", 3); // 默认是消息
                    if(type == 1 && !TextUtils.isEmpty(buoy_text)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = TO_SHOW_ROT;
                        msg.obj = buoy_text;
                        msg.sendToTarget();
                    } else if(type == 3 && count != 0) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = TO_SHOW_ROT;
                        msg.obj = count;
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ResponseErrorListener() {

            @Override
            public void onErrorResponse(Exception exception) {
                exception.printStackTrace();
            }
        });
    }


    /**
     * 更新悬浮球的gravity
     */
    private void refreshRootViewGravity() {
        // Keeps the ball against the side it sits on inside rootView.
        if (isRightSide) {
            rootView.setGravity(Gravity.RIGHT);
        } else {
            rootView.setGravity(Gravity.LEFT);
        }
    }

    /**
     * 资源转换为byte[]
     */
    private void resToBitmap(Context context) {
        // Reads both cached GIFs. It is called from the constructor and again on each
        // TO_CHECK_GIF.
        loadHideGif();
        loadShowGif();
    }

    public File getFileByUrl(Context context, String strUrl, String extension) {
        // The cache name is the MD5 of the URL plus the extension, under cacheDir/imgcache, and
        // the directory is created if missing. Only the path is built; whether the file exists is
        // left to the caller.
        strUrl = EncoderUtil.encodeByMD5(strUrl);
        File dir = new File(context.getCacheDir(), "imgcache");
        if (!dir.exists())
            dir.mkdir();
        return new File(dir, strUrl + "." + extension);
    }

    void loadHideGif() {
        String hidePath = getFileByUrl(getContext(), mFloatViewConfig.hideGifPath, "gif").getAbsolutePath();
        if(TextUtils.isEmpty(hidePath)) {
            return;
        }
        File hideFile = new File(hidePath);
        // A missing file means the GIF is not cached yet, so the read is retried after 1 s.
        if(!hideFile.exists()) {
            // One check at a time: the other gif's load may have queued it already.
            if (!mHandler.hasMessages(TO_CHECK_GIF)) mHandler.sendEmptyMessageDelayed(TO_CHECK_GIF, 1000);
            return;
        }
        InputStream inStream = null;
        try{
            inStream = new FileInputStream(new File(hidePath));
            // available() gives the file's remaining size, which sizes one buffer for the whole
            // file.
            int size = inStream.available();
            //对需要读取的数据以字节数组的形式读取
            byte[] buffer = new byte[size];
            inStream.read(buffer);
            // hideGifBytes changes only after a read that did not throw, so a failed read keeps
            // the old bytes.
            hideGifBytes = buffer;
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if(inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void loadShowGif() {
        String showPath = getFileByUrl(getContext(), mFloatViewConfig.showGifPath, "gif").getAbsolutePath();
        if(TextUtils.isEmpty(showPath)) {
            return;
        }
        File showFile = new File(showPath);
        if(!showFile.exists()) {
            // One check at a time: the other gif's load may have queued it already.
            if (!mHandler.hasMessages(TO_CHECK_GIF)) mHandler.sendEmptyMessageDelayed(TO_CHECK_GIF, 1000);
            return;
        }
        InputStream inStream = null;
        try{
            inStream = new FileInputStream(new File(showPath));
            // Same read as loadHideGif, into showGifBytes.
            int size = inStream.available();
            //对需要读取的数据以字节数组的形式读取
            byte[] buffer = new byte[size];
            inStream.read(buffer);
            showGifBytes = buffer;
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if(inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    void setGIF(int type, int index, boolean show) {
        // Returns early when the type is already current, so repeated refreshBall calls do not
        // restart the GIF.
        if(type == currentType) {
            return;
        }
        currentType = type;
        if (type == 1) {
            if(hideGifBytes!=null) {
                ballIv.setBytes(hideGifBytes);
                // An index below 0 keeps the decoder's current frame, and show starts playback.
                if (index >= 0) {
                    ballIv.gotoFrame(index);
                }
                if (show) {
                    ballIv.startAnimation();
                }
            }
        } else {
            if(showGifBytes!=null) {
                ballIv.setBytes(showGifBytes);
                if(index >= 0 ) {
                    ballIv.gotoFrame(index);
                }
                if(show) {
                    ballIv.startAnimation();
                }
            }
        }
    }

    /***
     * dp转px
     */
    private int dip2Px(Context context, float dpVal) {
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 2.75, 36 dp is 99.0 +
        // 0.5 = 99 px and 50 dp is 137.5 + 0.5 = 138 px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
