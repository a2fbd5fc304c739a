/*
 * Shows a draggable floating ball in its own window above the host Activity, drawn from PNG
 * bitmaps that are loaded on a background thread. The ball moves between a full state and a small
 * edge-tucked state: displayFull shows it full and starts timers, and mTimerHandler first dims it
 * and later shrinks it, then asks the server for a message count that can add a red dot and a tip
 * bubble. Touches drag the ball, snap it to the nearer side on release and open the side activity
 * on a tap. A drag held over a centred drop zone hides the ball. All placement goes through the
 * shared wlp params and wm, so the window must be added in the constructor before any
 * updateViewLayout call.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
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
import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.SoundManager;
import cn.mj.sdk.util.SpUtils;

import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.utils.various.ResUtils;
import fusion.mj.communal.utils.various.ThreadManager;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FlyingBallViewWithPng extends FrameLayout implements View.OnTouchListener, IFloatView {

    /**
     * Message codes read by mTimerHandler; Timer tasks, animation listeners and the network
     * callback post them so that view changes run on the handler's looper instead of their own
     * threads.
     */
    private static final int TO_HALF_FLYING_BALL = 1;
    private static final int TO_SMALL_FLYING_BALL = 2;
    private static final int TO_SHOW_ROT = 3;
    private static final int TO_REMOVE_TIPS = 4;

    /**
     * Screen size in pixels, read in createWM and re-read in onConfigurationChanged; snapping,
     * alignment, the entry slide and the drop-zone test all measure against it.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * rootView is horizontal and holds frame plus an optional tip container; frame stacks ballIv
     * with redDot drawn over it.
     */
    private RootLinearLayout rootView;
    private FrameLayout frame;
    private ImageView ballIv;
    private ImageView redDot;
    /**
     * Non-null only while the drop-zone window is on screen during a drag; onFinishMoving removes
     * it and sets it back to null.
     */
    private FrameLayout frameTip;
    private WindowManager.LayoutParams tipWlp;

    /**
     * sizes
     */
    private int ball_full_width;
    /**
     * Pixel sizes converted from dp in the constructor; the small ball is 25 dp wide and 42 dp
     * high, so it shows narrower than the full 42 dp ball.
     */
    private int ball_full_height;
    private int ball_hide_width;
    private int ball_hide_height;
    private int red_dot_width;
    private int red_dot_height;
    /**
     * isRightSide picks the edge images, the red dot side, the tip side and the slide-out
     * direction. isLastSideRight is the side at the last gravity refresh, so a drag only re-grids
     * rootView when the side changes.
     */
    private boolean isRightSide = false;
    private boolean isLastSideRight = false;
    /**
     * Set together by resetRootViewStatus. Both start false; every shown call passes one true and
     * one false, so after displayFull or the small switch exactly one holds.
     */
    private boolean isOnlyFullBall = false;
    private boolean isOnlySmall = false;
    /**
     * isMoved separates a drag from a tap within one gesture. hasShake makes the shake-and-slide
     * entry run only on the first displayFull.
     */
    private boolean isMoved = false;
    private boolean hasShake;

    /**
     * Once addTips shows a tip this stays true, and later tips are skipped until a tap opens the
     * message page and clears it.
     */
    private boolean hasToastMsg;

    /**
     * ball images
     */
    private Bitmap fullBitmap;
    /**
     * Filled by syncResToBitmap on a disk-IO thread; each ball image falls back to a bundled
     * drawable when no cached download decodes.
     */
    private Bitmap halfBitmap;
    private Bitmap touchBitmap;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Bitmap redDotBitmap;
    private Bitmap arrowBitmap;

    /**
     * can move
     */
    private float touchStartX;
    /**
     * The finger's position inside the ball at ACTION_DOWN; subtracting it from raw coordinates
     * during a move keeps the grabbed point under the finger.
     */
    private float touchStartY;
    /**
     * True only when the configured alignment put the window at x == screenWidth; startMove then
     * skips the entry slide.
     */
    private boolean isRightBall = false;
    private RelativeLayout mCloseTips;
    /**
     * Whether the latest drag position lies inside the drop zone; onFinishMoving reads it on
     * release to hide the ball.
     */
    private boolean isHideFloat;
    private TextView mTvTips;
    /**
     * The host activity: it supplies the window manager and the decor view for cutouts, and it
     * starts the side activity.
     */
    private Activity mContext;
    private WindowManager.LayoutParams wlp;
    private WindowManager wm;
    /**
     * One Timer thread runs both tasks. destroy sets it to null, which mTimerHandler uses as its
     * stop signal.
     */
    private Timer timer;
    private TimerTask halfTimerTask;
    private TimerTask hideTimerTask;

    FloatViewConfig mFloatViewConfig;
    /**
     * Start time of the latest tip shake, written by tipsAnimation and read by popupTranslateShow
     * for its 5 s window.
     */
    private long lastShowTipsTime = 0;
    /**
     * Cutout bounding rects, read once in createWM; stays null when the platform is older than P,
     * the insets are missing or there is no cutout.
     */
    List<Rect> displayCutouts;

    /**
     * animation
     */
    private final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // destroy removed the window (timer is null): late timer and network messages are dropped.
            if (timer == null) return;
            // Switching to small happens only from the full state; it changes the images and size,
            // then asks the server for the message count.
            if (msg.what == TO_SMALL_FLYING_BALL) {
                if (isOnlyFullBall) {
                    resetRootViewStatus(true, false);
                    refreshBall();
                    startGetRedNews();
                }
            } else if (msg.what == TO_HALF_FLYING_BALL) {
                // The half state keeps the full size but swaps in the half image and fades the
                // dot; it changes nothing unless the ball is still full.
                if (isOnlyFullBall) {
                    redDot.setAlpha(0.5f);
                    ballIv.setImageBitmap(halfBitmap);
                    wlp.alpha = FULL_ALPHA;
                    wm.updateViewLayout(FlyingBallViewWithPng.this, wlp);
                }
            } else if (msg.what == TO_SHOW_ROT) {
                // msg.obj carries the count as a String from startGetRedNews; the dot is shown and
                // the count is put in a tip bubble.
                redDot.setVisibility(VISIBLE);
                addTips(String.format(Locale.CHINA, "您收到%s条信息", msg.obj.toString()));
            } else if (msg.what == TO_REMOVE_TIPS) {
                removeTips();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Raw screen coordinates at ACTION_DOWN, used as the origin for the 10 px drag threshold and
     * reset to 0 on release.
     */
    float lastRawX;
    float lastRawY;

    /**
     * The order matters: sizes come before the views that use them, and createWM must fill wm and
     * wlp before wm.addView. The window is added while this view is GONE (set in createViews), so
     * nothing shows until displayFull. The bitmaps may still be loading in the background here.
     */
    public FlyingBallViewWithPng(Activity context, FloatViewConfig config) {
        super(context);
        mFloatViewConfig = config;
        mContext = context;
        // Example at density 2.75: 42 dp gives (int)(115.5 + 0.5) = 116 px and 25 dp gives 69 px.
        ball_full_width = dip2Px(context, 42);
        ball_full_height = dip2Px(context, 42);
        ball_hide_width = dip2Px(context, 25);
        ball_hide_height = dip2Px(context, 42);
        red_dot_width = dip2Px(context, 8);
        red_dot_height = dip2Px(context, 8);
        // Values 4 to 6 start with the right-side layout; 7, 8 and the centre slide to the left
        // edge (startMove).
        if (mFloatViewConfig.alignInParent >= 4 && mFloatViewConfig.alignInParent <= 6) isRightSide = true;
        resToBitmap(mContext);
        createWM();
        createViews();
        addView(rootView);
        try {
            // A failure to add the window is only logged; construction continues and the timer is
            // still created.
            wm.addView(this, wlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer = new Timer();
    }

    /**
     * Reads the screen size, builds the shared window params and records the cutouts, then places
     * the window by the configured alignment.
     */
    private void createWM() {
        wm = mContext.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        wlp = new WindowManager.LayoutParams();
        // An application window above the activity; FLAG_NOT_FOCUSABLE keeps key input going to
        // the activity's own window.
        wlp.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On P and later, short-edges mode lets the window extend into the cutout area, which
            // is why refreshToDisplaySpace moves the ball out of cutouts itself.
            wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        wlp.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        // With top-left gravity, wlp.x and wlp.y are offsets from the screen's top-left corner,
        // the frame every position check in this class uses.
        wlp.gravity = Gravity.LEFT | Gravity.TOP;

        // Read once here; when the decor view is not attached yet, getRootWindowInsets gives null
        // and the list stays null for the view's life.
        displayCutouts = getDisplayCutouts(mContext);

        alignWindow(wlp, mFloatViewConfig.alignInParent, screenWidth, screenHeight);
        // Only 4 to 6 count as a right-edge ball here, as in the constructor.
        if (wlp.x == screenWidth) isRightBall = true;

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /** Places the ball's window by the configured alignment; BaseFloatView places the VIP ball the same way. */
    static void alignWindow(WindowManager.LayoutParams wlp, int alignInParent, int screenWidth, int screenHeight) {
        switch (alignInParent) {
            case 1:
                wlp.x = 0;
                wlp.y = screenHeight / 5;
                break;
            case 2:
                wlp.x = 0;
                wlp.y = screenHeight / 2;
                break;
            case 3:
                wlp.x = 0;
                wlp.y = screenHeight / 5 * 4;
                break;
            case 4:
                wlp.x = screenWidth;
                wlp.y = screenHeight / 5;
                break;
            case 5:
                wlp.x = screenWidth;
                wlp.y = screenHeight / 2;
                break;
            case 6:
                wlp.x = screenWidth;
                wlp.y = screenHeight / 5 * 4;
                break;
            case 7:
                wlp.x = screenWidth / 2;
                wlp.y = 0;
                break;
            case 8:
                wlp.x = screenWidth / 2;
                wlp.y = screenHeight;
                break;
            default:
                wlp.x = screenWidth / 2;
                wlp.y = screenHeight / 2;
                break;
        }
    }

    /**
     * Builds the centred drop-zone window shown during a long drag: a translucent black rounded
     * box of 148x148 dp in portrait or 256x148 dp in landscape, with white centred text that
     * onMoving turns red while the ball is inside.
     */
    private void addCloseView() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        frameTip = new FrameLayout(mContext);
        frameTip.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams lp;
        if (screenHeight > screenWidth) {
            lp = new FrameLayout.LayoutParams(dip2Px(mContext, 148), dip2Px(mContext, 148));
        } else {
            lp = new FrameLayout.LayoutParams(dip2Px(mContext, 256), dip2Px(mContext, 148));
        }
        lp.gravity = Gravity.CENTER;
        mCloseTips = new RelativeLayout(mContext);
        mCloseTips.setLayoutParams(lp);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10f);
        background.setColor(0x59000000);
        mCloseTips.setBackground(background);
        mTvTips = new TextView(mContext);
        RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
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
        // frameTip is non-null from here until onFinishMoving removes the window, so onMoving adds
        // the zone only once per drag.
        wm.addView(frameTip, layoutParams);
    }

    /**
     * Returns the cutout bounding rects from the decor view's root insets. It returns null for a
     * null activity, below M, when there are no insets, below P, or when there is no cutout.
     */
    public List<Rect> getDisplayCutouts(Activity activity) {
        if (activity == null) {
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        DisplayCutout displayCutout;
        if (decorView != null) {
            WindowInsets rootWindowInsets = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rootWindowInsets = decorView.getRootWindowInsets();
            }
            if (rootWindowInsets != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    displayCutout = rootWindowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        return displayCutout.getBoundingRects();
                    }
                }
            }
        }
        return null;
    }

    /**
     * This needs the measured size, so refreshBall calls it through post after layout. Each cutout
     * the ball overlaps moves it so its bottom edge meets that cutout's top, or below the cutout
     * when there is no room above it (a notch at the top edge).
     */
    private void refreshToDisplaySpace() {
        if (displayCutouts == null) return;
        if (displayCutouts.size() == 0) return;
        if (wlp == null) return;
        boolean crossed = false;
        int width = getWidth();
        int height = getHeight();
        // Window x/y are top-left screen offsets (gravity LEFT|TOP), so this is the ball's
        // on-screen rectangle at its current measured size.
        Rect myRect = new Rect(wlp.x, wlp.y, wlp.x + width, wlp.y + height);
        for (Rect rect : displayCutouts) {
            if (crossLine(rect, myRect)) {
                crossed = true;
                // Example: with a cutout of top 0 and bottom 80 and a ball 116 px high, 0 < 116 so
                // the ball moves to y 80, just below the cutout. If several cutouts overlap, the
                // last one in the list decides.
                wlp.y = rect.top >= height ? rect.top - height : rect.bottom;
            }
        }
        if (wm != null && crossed) wm.updateViewLayout(this, wlp);
    }

    /**
     * Axis-aligned overlap test: the rects overlap when on each axis the gap between their centres
     * is less than half the sum of their sizes. Example: (0,0,100,50) and (80,10,120,60) give x 50
     * < 70 and y 10 < 50, so true. Rects that only touch at an edge return false.
     */
    boolean crossLine(Rect rect1, Rect rect2) {
        return Math.abs((rect1.left + rect1.right) / 2 - (rect2.left + rect2.right) / 2)
                < (rect1.right + rect2.right - rect1.left - rect2.left) / 2
                && Math.abs((rect1.top + rect1.bottom) / 2 - (rect2.top + rect2.bottom) / 2)
                < (rect1.bottom + rect2.bottom - rect1.top - rect2.top) / 2;
    }

    /**
     * Builds the view tree once, guarded by null checks. refreshRootViewGravity here uses the side
     * the constructor set, so the tip and the dot start on the correct side.
     */
    private void createViews() {
        if (rootView == null) {
            rootView = new RootLinearLayout(mContext);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            rootView.setOrientation(LinearLayout.HORIZONTAL);
        }

        if (frame == null) {
            frame = new FrameLayout(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            frame.setLayoutParams(lp);
        }

        if (ballIv == null) {
            ballIv = new ImageView(mContext);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ball_full_width, ball_full_height);
            ballIv.setLayoutParams(lp);
            ballIv.setScaleType(ImageView.ScaleType.FIT_XY);
            ballIv.setClickable(true);
            ballIv.setOnTouchListener(this);
        }
        frame.addView(ballIv);
        //dot
        if (redDot == null) {
            redDot = new ImageView(mContext);
            if (SpUtils.getBooleanValue(mContext, "tweet_show") || SpUtils.getBooleanValue(mContext, "package_show")) {
                redDot.setVisibility(VISIBLE);
            } else {
                SpUtils.setBooleanValue(getContext(), "All", false);
            }
            redDot.setScaleType(ImageView.ScaleType.FIT_XY);
            redDot.setClickable(false);
        }
        refreshFullStateRightRedDot();
        frame.addView(redDot);
        redDot.setVisibility(INVISIBLE);
        //refresh root gravity
        refreshRootViewGravity();
        rootView.addView(frame);
        // The window is added while hidden; displayFull makes it visible.
        setVisibility(GONE);
    }

    /**
     * main methods
     */

    @Override
    public void displayFull(Activity activity) {
        // Shows the ball in the full state and arms the dim and shrink timers. Only the first call
        // plays the shake, which then slides the ball toward the left edge in startMove.
        Log.i("f_sdk", "displayFull: png");
        setVisibility(VISIBLE);
        resetRootViewStatus(false, true);
        refreshBall();
        startTimerTask();
        if (!hasShake) {
            hasShake = true;
            Log.i("f_sdk", "displayFull: startShakeByPropertyAnim");

            startShakeByPropertyAnim(frame, 0.8f, 1.1f, 5, 2000);
        }
    }

    /**
     * Goes through the handler, so the switch applies only if the ball is currently full; the
     * timers are cancelled at once, and a message already queued still runs.
     */
    public void displaySmall() {
        Message message = mTimerHandler.obtainMessage();
        message.what = TO_SMALL_FLYING_BALL;
        mTimerHandler.sendMessage(message);
        stopTimerTask();
    }

    @Override
    public void disappear() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            setVisibility(GONE);
        } else if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
        }
        stopTimerTask();
    }

    public boolean isDisappear() {
        return getVisibility() == GONE;
    }

    @Override
    public void updateConfig(FloatViewConfig config) {

    }

    /**
     * Removes the window, cancels both tasks, then cancels and clears the Timer; the null timer
     * makes mTimerHandler drop any message still queued.
     */
    public void destroy() {
        removeRootView();
        stopTimerTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A TimerTask cannot be scheduled twice, so each call cancels the old pair and builds new
     * ones. Tasks are scheduled only in the full state: half at 10 s and small at 12 s, each
     * repeating every 3 s. Repeats do nothing once the ball is small, because both handler cases
     * check isOnlyFullBall.
     */
    private void startTimerTask() {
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
                Message message = mTimerHandler.obtainMessage();
                message.what = TO_HALF_FLYING_BALL;
                mTimerHandler.sendMessage(message);
            }
        };

        hideTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mTimerHandler.obtainMessage();
                message.what = TO_SMALL_FLYING_BALL;
                mTimerHandler.sendMessage(message);
            }
        };

        if (isOnlyFullBall) {
            // Timer.schedule throws if the timer has been cancelled, so this must not run after
            // destroy.
            timer.schedule(halfTimerTask, 10000, 3000);
            timer.schedule(hideTimerTask, 12000, 3000);
        }
    }

    /**
     * Cancelling only stops future runs; a message a task has already posted is still handled.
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
     * removeView throws when the window was never added or is already gone; that is only logged.
     */
    private void removeRootView() {
        try {
            wm.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove notice tips
     * */
    void removeTips() {
        // The "game" tag is set on the tip container in addTips, and at most one exists at a time
        // because addTips removes the old one first.
        View gameView = rootView.findViewWithTag("game");
        if (gameView != null) rootView.removeView(gameView);
    }

    private Drawable getWhiteBg() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(20);
        gradientDrawable.setColor(Color.parseColor("#FAFAFA"));
        gradientDrawable.setStroke(1, Color.parseColor("#dadada"));
        return gradientDrawable;
    }

    /**
     * notice tips
     */
    void addTips(String msg) {
        removeTips();
        if (hasToastMsg) return;
        hasToastMsg = true;
        final LinearLayout tipsContainLL = new LinearLayout(mContext);
        tipsContainLL.setOrientation(LinearLayout.HORIZONTAL);
        tipsContainLL.setTag("game");
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, ball_full_height);
        TextView tipsTV = new TextView(mContext);
        tipsTV.setText(msg);
        tipsTV.setTextSize(18);
        tipsTV.setGravity(Gravity.CENTER);
        tipsTV.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        tipsTV.setBackground(getWhiteBg());
        int pad = dip2Px(mContext, 10);
        tipsTV.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, ball_full_height);
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        tipsContainLL.addView(tipsTV, tvParams);
        ImageView rimIV = new ImageView(mContext);
        rimIV.setImageBitmap(arrowBitmap);
        rimIV.setLayoutParams(new FrameLayout.LayoutParams(ball_full_width, ball_full_height));
        rimIV.setScaleType(ImageView.ScaleType.FIT_XY);
        // tips go on the side away from the screen edge
        if (isRightSide) {
            rimIV.setRotationY(180);
            tipsContainLL.addView(rimIV);
            rootView.addView(tipsContainLL, 0, tipsParams);
        } else {
            tipsContainLL.addView(rimIV, 0);
            rootView.addView(tipsContainLL, tipsParams);
        }

        // The window is made fully opaque so the tip is readable; the full ball otherwise sits at
        // HALF_ALPHA.
        wlp.alpha = FULL_ALPHA;
        wm.updateViewLayout(this, wlp);
        // animation
        tipsContainLL.post(new Runnable() {
            @Override
            public void run() {
                tipsAnimation(tipsContainLL);
            }
        });
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        stopTimerTask();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                lastTouchDownTime = System.currentTimeMillis();
                touchStartX = event.getX();
                touchStartY = event.getY();
                isMoved = false;
                // A touch always shows the full-size touch image at reduced alpha and removes any
                // tip, even when the ball was small.
                redDot.setImageBitmap(redDotBitmap);
                if (isRightSide) {
                    refreshFullStateLeftRedDot();
                } else {
                    refreshFullStateRightRedDot();
                }
                ViewGroup.LayoutParams lp = ballIv.getLayoutParams();
                lp.width = ball_full_width;
                lp.height = ball_full_height;
                ballIv.setImageBitmap(touchBitmap);
                wlp.alpha = HALF_ALPHA;
                removeTips();
                wm.updateViewLayout(FlyingBallViewWithPng.this, wlp);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOnlyFullBall) {
                    // Example: a raw x of 500 with touchStartX 40 puts the window's left edge at
                    // 460, so the grabbed point stays under the finger.
                    wlp.x = (int) (event.getRawX() - touchStartX);
                    wlp.y = (int) (event.getRawY() - touchStartY);
                    wm.updateViewLayout(FlyingBallViewWithPng.this, wlp);
                    // Shows the drop zone and tests for a hit once the drag has lasted over 1 s
                    // since ACTION_DOWN.
                    onMoving();
                    // isMoved once either axis is more than 10 px from the touch down point; a
                    // release without that is treated as a tap.
                    if (Math.abs(lastRawX - event.getRawX()) > 10 || Math.abs(lastRawY - event.getRawY()) > 10) {
                        isMoved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                lastTouchDownTime = 0;
                lastRawX = 0;
                lastRawY = 0;
                // Snaps to the nearer edge: on a 1080 px wide screen an x of 600 is >= 540, so the
                // ball goes to x 1080 on the right; x 400 goes to 0 on the left.
                if (wlp.x >= screenWidth / 2) {
                    wlp.x = screenWidth;
                    isRightSide = true;
                } else if (wlp.x < screenWidth / 2) {
                    wlp.x = 0;
                    isRightSide = false;
                }
                wm.updateViewLayout(FlyingBallViewWithPng.this, wlp);
                // A tap on the full ball slides it out and then opens the side activity
                // (popupTranslateShow).
                if (isOnlyFullBall && !isMoved) {
                    if (isOnlyFullBall) {
                        popupTranslateShow();
                    }
                }
                // A tap on the small ball promotes it to full; refreshBall below then redraws it
                // at full size.
                if (!isMoved && isOnlySmall) {
                    resetRootViewStatus(false, true);
                }
                if (isOnlyFullBall && isMoved) {
                    if (isRightSide != isLastSideRight) {
                        refreshRootViewGravity();
                        isLastSideRight = isRightSide;
                    }
                }
                refreshBall();
                if (isOnlyFullBall) {
                    startTimerTask();
                }

                touchStartX = 0;
                touchStartY = 0;
                // This runs on every release; it returns at once when the drop zone never
                // appeared.
                onFinishMoving();
                break;
        }
        return false;
    }

    /**
     * animation
     */
    private void startShakeByPropertyAnim(final View view, float scaleSmall, float scaleLarge, float shakeDegrees, long duration) {
        if (view == null)
            return;
        //放大抖动动画
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.25f, scaleSmall),
                Keyframe.ofFloat(.5f, scaleLarge),
                Keyframe.ofFloat(.75f, scaleLarge),
                Keyframe.ofFloat(1f, 1f)
        );

        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.25f, scaleSmall),
                Keyframe.ofFloat(.5f, scaleLarge),
                Keyframe.ofFloat(.75f, scaleLarge),
                Keyframe.ofFloat(1f, 1f)
        );

        //rotation shake
        PropertyValuesHolder shake = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -shakeDegrees),
                Keyframe.ofFloat(.2f, +shakeDegrees),
                Keyframe.ofFloat(.3f, -shakeDegrees),
                Keyframe.ofFloat(.4f, +shakeDegrees),
                Keyframe.ofFloat(.5f, -shakeDegrees),
                Keyframe.ofFloat(.6f, +shakeDegrees),
                Keyframe.ofFloat(.7f, -shakeDegrees),
                Keyframe.ofFloat(.8f, +shakeDegrees),
                Keyframe.ofFloat(.9f, -shakeDegrees),
                Keyframe.ofFloat(1f, 0)
        );
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, shake);
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only a finished run slides the ball; a cancel does not.
                startMove();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Slides the window from the horizontal middle toward x 0, whatever x the alignment gave,
     * while y moves from the screen middle down or up to referHeight.
     */
    public void startMove() {
        int width = getWidth();
        int height = getHeight();
        // The end height is the current y. It becomes the spot just above (or, at the top edge,
        // below) any cutout the ball would cover at the left edge (x 0). With several overlapping
        // cutouts the last one wins.
        int referHeight = wlp.y;
        // The test uses x 0 because the cutout that matters is the one at the slide's end point.
        Rect myRect = new Rect(0, wlp.y, width, wlp.y + height);
        if (displayCutouts == null)
            referHeight = wlp.y;
        else {
            for (Rect rect : displayCutouts) {
                Logger.d(String.format("rect:%s ", rect.toString()));
                if (crossLine(rect, myRect)) {
                    referHeight = rect.top >= height ? rect.top - height : rect.bottom;
                }
            }
        }
        // With one value the animator runs the offset from 0 up to screenWidth / 2 over 2 s. The
        // overshoot interpolator carries the offset past the end, so x briefly goes below 0 and y
        // past the reference before it settles.
        ValueAnimator animator = ValueAnimator.ofInt(screenWidth / 2);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(2000);
        // The listener needs an effectively final copy of the loop result.
        int finalReferHeight = referHeight;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (int) animation.getAnimatedValue();
                wlp.x = screenWidth / 2 - offset;
                // y follows x: it is screenHeight / 2 while x is at the middle and reaches
                // finalReferHeight when x reaches 0. Example on a 1080x2340 screen with a
                // reference of 468: offset 270 gives x 270, scale 0.5, yRange 702 and
                // y 468 + 351 = 819.
                int yRange = screenHeight / 2 - finalReferHeight;
                float scale = (float) wlp.x / ((float) screenWidth / 2);
                wlp.y = finalReferHeight + (int) (yRange * scale);
                wm.updateViewLayout(FlyingBallViewWithPng.this, wlp);
            }
        });
        if (!isRightBall) animator.start();
    }

    public void popupTranslateShow() {
        int showTime;
        // Counts opens in shared preferences under separate keys for whether the red dot was
        // showing: "log_0_1" when it was and "log_0_0" when it was not.
        showTime = SpUtils.getIntValue(mContext, "log_0_" + (redDot.getVisibility() == VISIBLE ? 1 : 0));
        SpUtils.setIntValue(mContext, "log_0_" + (redDot.getVisibility() == VISIBLE ? 1 : 0), showTime + 1);
        AnticipateInterpolator interpolator = new AnticipateInterpolator();
        // Moves frame by its own width toward the screen edge it is on; the animation does not
        // fill after, so the ball returns in place when it ends.
        TranslateAnimation animation = new TranslateAnimation(0,
                isRightSide ? getWidth() : -getWidth(), 0, 0
        );
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(interpolator);
        frame.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = null;
                // Within 5 s of the tip shake starting, a non-empty message base URL opens that page
                // and clears the dot and the tip flag; otherwise the side activity opens plainly.
                // lastShowTipsTime is never reset, so only the time since the last tip matters.
                if (lastShowTipsTime != 0 && System.currentTimeMillis() - lastShowTipsTime < 5000) {
                    StringBuffer activityUrl = UrlBuilder.getInstance().getBaseUrl(UrlBuilder.TYPE_MSG);
                    if (!TextUtils.isEmpty(activityUrl)) {
                        if (redDot != null) redDot.setVisibility(INVISIBLE);
                        hasToastMsg = false;
                        intent = ActicitySide.buildIntent(mContext, activityUrl.toString());
                    }
                }
                if (intent == null)
                    intent = new Intent(mContext, ActicitySide.class);
                mContext.startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void tipsAnimation(final View view) {
        // The integer division happens before the float conversion: a 116 px ball height gives an
        // offset of 14 px.
        float offset = ball_full_height / 8;
        PropertyValuesHolder shake = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -offset),
                Keyframe.ofFloat(.2f, offset),
                Keyframe.ofFloat(.3f, -offset),
                Keyframe.ofFloat(.4f, offset),
                Keyframe.ofFloat(.5f, -offset),
                Keyframe.ofFloat(.6f, offset),
                Keyframe.ofFloat(.7f, -offset),
                Keyframe.ofFloat(.8f, offset),
                Keyframe.ofFloat(.9f, -offset),
                Keyframe.ofFloat(1f, 0)
        );
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, shake);
        animator.setDuration(2000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Starting the shake opens the 5 s window in which a tap opens the message page.
                lastShowTipsTime = System.currentTimeMillis();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Message message = mTimerHandler.obtainMessage();
                message.what = TO_REMOVE_TIPS;
                // The tip stays about 7 s in all: the 2 s shake, then removal 5 s later. Removing
                // it does not clear hasToastMsg.
                mTimerHandler.sendMessageDelayed(message, 5000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    private void popupRotateShow() {
        int showTime;
        showTime = SpUtils.getIntValue(mContext, "log_0_" + (redDot.getVisibility() == VISIBLE ? 1 : 0));
        SpUtils.setIntValue(mContext, "log_0_" + (redDot.getVisibility() == VISIBLE ? 1 : 0), showTime + 1);
        LinearInterpolator interpolator = new LinearInterpolator();
        RotateAnimation animation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(500);
        animation.setFillAfter(false);
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(interpolator);
        ballIv.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(mContext, ActicitySide.class);
                mContext.startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Shown callers always pass opposite values, so exactly one state holds afterwards.
     */
    private void resetRootViewStatus(boolean isOnlySmall, boolean isOnlyFullBall) {
        this.isOnlySmall = isOnlySmall;
        this.isOnlyFullBall = isOnlyFullBall;
    }

    /**
     * refresh ball
     */
    private void refreshBall() {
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
            wlp.alpha = FULL_ALPHA;
            wm.updateViewLayout(this, wlp);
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
            wlp.alpha = HALF_ALPHA;
            wm.updateViewLayout(FlyingBallViewWithPng.this, wlp);
        }
        // Posting runs after layout, so refreshToDisplaySpace sees the new measured size.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                refreshToDisplaySpace();
            }
        });
    }

    /**
     * network
     */
    public void startGetRedNews() {
        if (CallbackResultService.mSession != null) {
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                    ApiClient.getInstance(mContext).getCouponNews(CallbackResultService.mSession.sessionId), new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }
                            try {
                                response = ApiClient.getInstance(mContext).decryptResponseResult(response);
                                JSONObject jsonObject = new JSONObject(response);
                                int count = jsonObject.optInt("count", 0);
                                if (count != 0) {
                                    Message message = mTimerHandler.obtainMessage();
                                    message.what = TO_SHOW_ROT;
                                    message.obj = String.valueOf(count);
                                    message.sendToTarget();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            error.printStackTrace();
                        }
                    });
        }
    }

    /**
     * The four dot layouts differ only in side and top margin: 3 dp in the full state, 10 dp in
     * the small state, where the dot has to sit lower on the tall, narrow edge image.
     */
    private void refreshFullStateLeftRedDot() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(red_dot_width, red_dot_height);
        lp.gravity = Gravity.LEFT;
        lp.topMargin = dip2Px(mContext, 3);
        lp.rightMargin = dip2Px(mContext, 2);
        redDot.setLayoutParams(lp);
    }

    private void refreshFullStateRightRedDot() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(red_dot_width, red_dot_height);
        lp.gravity = Gravity.RIGHT;
        lp.topMargin = dip2Px(mContext, 3);
        lp.rightMargin = dip2Px(mContext, 2);
        redDot.setLayoutParams(lp);
    }

    private void refreshHideStateLeftRedDot() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(red_dot_width, red_dot_height);
        lp.gravity = Gravity.LEFT;
        lp.topMargin = dip2Px(mContext, 10);
        redDot.setLayoutParams(lp);
    }

    private void refreshHideStateRightRedDot() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(red_dot_width, red_dot_height);
        lp.gravity = Gravity.RIGHT;
        lp.topMargin = dip2Px(mContext, 10);
        redDot.setLayoutParams(lp);
    }

    /**
     * Gravity keeps the ball against the screen edge inside rootView when a tip widens it.
     */
    private void refreshRootViewGravity() {
        if (isRightSide) {
            rootView.setGravity(Gravity.RIGHT);
        } else {
            rootView.setGravity(Gravity.LEFT);
        }
    }


    /**
     * Re-reads the screen size after rotation. A right-side ball is re-pinned to the new width; a
     * left-side ball keeps its x. y is kept in both orientations.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int orientation = newConfig.orientation;
        int tempX = wlp.x;
        int tempY = wlp.y;
        switch (orientation) {
            //portrait 1 landscape 2
            case Configuration.ORIENTATION_PORTRAIT:// 竖屏
                if (isRightSide) {
                    wlp.x = screenWidth;
                    wlp.y = tempY;
                } else {
                    wlp.x = tempX;
                    wlp.y = tempY;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:// 横屏
                if (isRightSide) {
                    wlp.x = screenWidth;
                    wlp.y = tempY;
                } else {
                    wlp.x = tempX;
                    wlp.y = tempY;
                }
                break;
            default:
                break;
        }
        wm.updateViewLayout(this, wlp);
    }

    /**
     * Maps a download URL to a cache file named by the MD5 of the URL plus the type extension,
     * inside cacheDir/imgcache, and creates that directory if it is missing. The returned path is
     * never empty, so existence decides whether a cached image is used.
     */
    public File getFileByUrl(Context context, String url, String typeName) {
        String fileName = EncoderUtil.encodeByMD5(url);
        File imageCache = new File(context.getCacheDir(), "imgcache");
        if (!imageCache.exists()) {
            imageCache.mkdir();
        }
        return new File(imageCache, fileName + "." + typeName);
    }

    /**
     * Decodes on the shared disk-IO executor so that file and resource decoding stay off the
     * constructor's thread.
     */
    private void resToBitmap(Context context) {
        ThreadManager.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                syncResToBitmap(context);
            }
        });
    }

    /**
     * load the ball images, falling back to the bundled drawables
     */
    private void syncResToBitmap(Context context) {
        boolean isOnlineLogo = FlyingBall.getInstance().hasOnlineLogo();
        String fullPath = getFileByUrl(getContext(), mFloatViewConfig.fullPath, "png").getAbsolutePath();
        if (isOnlineLogo && !TextUtils.isEmpty(fullPath) && new File(fullPath).exists()) {
            fullBitmap = BitmapFactory.decodeFile(fullPath);
        }
        if (fullBitmap == null)
            fullBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResUtils.getInstance().getDrawableResIDByName(UiConstants.get().getDrawable().pb_float_view_icon_default()));
        String halfPath = getFileByUrl(getContext(), mFloatViewConfig.touchPath, "png").getAbsolutePath();
        if (isOnlineLogo && !TextUtils.isEmpty(halfPath) && new File(halfPath).exists()) {
            halfBitmap = BitmapFactory.decodeFile(halfPath);
        }
        if (halfBitmap == null)
            halfBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResUtils.getInstance().getDrawableResIDByName(UiConstants.get().getDrawable().pb_float_view_icon_default_half()));
        String leftPath = getFileByUrl(getContext(), mFloatViewConfig.leftPath, "png").getAbsolutePath();
        if (isOnlineLogo && !TextUtils.isEmpty(leftPath) && new File(leftPath).exists()) {
            leftBitmap = BitmapFactory.decodeFile(leftPath);
        }
        if (leftBitmap == null)
            leftBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResUtils.getInstance().getDrawableResIDByName(UiConstants.get().getDrawable().pb_float_view_icon_hide_left()));
        String rightPath = getFileByUrl(getContext(), mFloatViewConfig.rightPath, "png").getAbsolutePath();
        if (isOnlineLogo && !TextUtils.isEmpty(rightPath) && new File(rightPath).exists()) {
            rightBitmap = BitmapFactory.decodeFile(rightPath);
        }
        if (rightBitmap == null)
            rightBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResUtils.getInstance().getDrawableResIDByName(UiConstants.get().getDrawable().pb_float_view_icon_hide_right()));
        // The touch image is an immutable ARGB_8888 copy of the half image, so it must run after
        // halfBitmap has its fallback.
        touchBitmap = halfBitmap.copy(Bitmap.Config.ARGB_8888, false);
        redDotBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResUtils.getInstance().getDrawableResIDByName(UiConstants.get().getDrawable().pb_dot_red()));
        arrowBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResUtils.getInstance().getDrawableResIDByName(UiConstants.get().getDrawable().pb_arrow()));

    }

    @Override
    public void recycle() {

    }

    /**
     * ACTION_DOWN time in ms, set back to 0 on release; onMoving shows nothing while it is 0.
     */
    long lastTouchDownTime = 0;

    /**
     * Shows the drop zone after more than 1 s of dragging and tests the window's top-left corner
     * against the zone's centred box. Example on 1080x2340 with a 407 px square zone: x 337 to 743
     * and y 967 to 1373, so a ball at (500, 1000) is inside and the text turns red. On the call
     * that creates the zone its size is still 0, so the test is false until the zone is laid out.
     */
    private void onMoving() {
        if (lastTouchDownTime == 0)
            return;
        if (System.currentTimeMillis() - lastTouchDownTime < 1000) {
            return;
        }
        if (frameTip == null) {
            addCloseView();
        }
        int left = screenWidth / 2 - mCloseTips.getWidth() / 2;
        int right = screenWidth / 2 + mCloseTips.getWidth() / 2;
        int bottom = screenHeight / 2 + mCloseTips.getHeight() / 2;
        int top = screenHeight / 2 - mCloseTips.getHeight() / 2;
        isHideFloat = (wlp.x) > left && (wlp.x) <= right && (wlp.y) > top && (wlp.y) < bottom;
        if (isHideFloat) {
            if (mTvTips.getCurrentTextColor() != Color.RED)
                mTvTips.setTextColor(Color.RED);
        } else {
            if (mTvTips.getCurrentTextColor() != Color.WHITE)
                mTvTips.setTextColor(Color.WHITE);
        }
    }

    /**
     * Removes the drop zone window when one was shown; a release inside it hides the ball, shows a
     * toast on the UI thread and stops the timers.
     */
    private void onFinishMoving() {
        if (frameTip == null) {
            return;
        }
        wm.removeView(frameTip);
        frameTip = null;
        if (isHideFloat) {
            disappear();
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toast.makeText(mContext, "重新开启应用或登陆将再次显示悬浮按钮", Toast.LENGTH_SHORT).show();
            } else if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "重新开启应用或登陆将再次显示悬浮按钮", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            stopTimerTask();
        }
    }


    /**
     * utils
     */
    private int dip2Px(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Shows the dot when either flag is set. The sound plays whenever the ball is not GONE, even
     * when both flags are false.
     */
    public void displayRedDot(boolean display, boolean shine) {
        if (display || shine) {
            redDot.setVisibility(VISIBLE);
        }
        if (!isDisappear()) {
            Logger.d("红点更新声音提示");
            SoundManager.getInstance(mContext).play(ResUtils.getInstance().getRaw("sound"));
        }
    }

    public void hideRedDot() {
        redDot.setVisibility(INVISIBLE);
    }

    /**
     * FULL_ALPHA is used for the small ball, the half image and the tip; HALF_ALPHA is used for
     * the full ball at rest and while touched.
     */
    private static final float FULL_ALPHA = 1.0f;
    private static final float HALF_ALPHA = 0.7f;

    /**
     * A plain LinearLayout subclass with no behaviour of its own.
     */
    class RootLinearLayout extends LinearLayout {
        public RootLinearLayout(Context context) {
            super(context);
        }
    }

}
