/*
 * Debug overlay singleton. show adds a full-width, half-height window and starts refreshRunnable,
 * which every two seconds reads this process's recent logcat output on a worker thread and posts
 * the text back to the UI thread. The close label calls dismiss, which clears showing, cancels the
 * pending refresh and removes the window; show can then add it again.
 */
package cn.mj.sdk.ui.floatView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 调试模式下的悬浮日志窗口：每2秒读取本进程最近的logcat日志显示在屏幕上半部分。
 */
public class FloatLogView extends FrameLayout {

    /**
     * Passed to logcat -t, so each refresh shows at most this many of the newest lines.
     */
    private static final int MAX_LINES = 200;
    private static final long REFRESH_TIME = 2000L;
    private static FloatLogView instance;

    private final WindowManager wm;
    private final WindowManager.LayoutParams wlp;
    private final TextView logTv;
    private final ScrollView scrollView;
    private boolean showing = false;

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the chain once showing is false, so a refresh that escaped removeCallbacks does
            // not reschedule itself.
            if (!showing) return;
            // logcat runs as a blocking external process, so the read happens off the UI thread;
            // the view's post brings the result back, since the TextView may only be touched
            // there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String log = readLog();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            logTv.setText(log);
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }).start();
            // Rescheduled right away rather than after the read ends, so a read slower than two
            // seconds overlaps the next one.
            postDelayed(this, REFRESH_TIME);
        }
    };

    /**
     * Lazily creates the single instance with double-checked locking; the first caller's context
     * supplies the window manager and views for every later call.
     */
    public static FloatLogView getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatLogView.class) {
                if (instance == null) {
                    instance = new FloatLogView(context);
                }
            }
        }
        return instance;
    }

    private FloatLogView(Context context) {
        super(context);
        wm = context instanceof Activity ? ((Activity) context).getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        wlp = new WindowManager.LayoutParams();
        wlp.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        wlp.format = PixelFormat.RGBA_8888;
        // 不抢焦点，窗口外的触摸照常传给游戏
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Half the screen height as measured at creation; a later rotation does not resize it.
        wlp.height = metrics.heightPixels / 2;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xCC000000);

        TextView closeTv = new TextView(context);
        closeTv.setText("关闭日志");
        closeTv.setTextColor(Color.WHITE);
        closeTv.setGravity(Gravity.RIGHT);
        closeTv.setPadding(16, 8, 16, 8);
        closeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(closeTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        scrollView = new ScrollView(context);
        logTv = new TextView(context);
        logTv.setTextColor(Color.GREEN);
        logTv.setTextSize(10);
        logTv.setTypeface(Typeface.MONOSPACE);
        logTv.setPadding(8, 0, 8, 8);
        scrollView.addView(logTv);
        // A zero height with weight 1 gives the scroll view all the height left under the close
        // label.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(root);
    }

    public void show() {
        // Repeated calls while the overlay is shown do nothing; if addView throws, showing stays
        // false, so a later call can retry.
        if (showing) return;
        try {
            wm.addView(this, wlp);
            showing = true;
            post(refreshRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismiss() {
        showing = false;
        // Removing the pending refresh stops the two-second chain; a worker that is already
        // reading may still post one last text update.
        removeCallbacks(refreshRunnable);
        try {
            wm.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 本进程最近的日志
     */
    private String readLog() {
        StringBuilder sb = new StringBuilder();
        java.lang.Process process = null;
        try {
            // -d dumps the log and exits instead of following it, -t keeps the last MAX_LINES
            // lines, -v time adds timestamps, and --pid limits the output to this process.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-t", String.valueOf(MAX_LINES), "--pid=" + Process.myPid()});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            // A failure becomes visible text in the overlay rather than an empty view.
            sb.append("无法读取日志: ").append(e.getMessage());
        } finally {
            if (process != null) process.destroy();
        }
        return sb.toString();
    }
}
