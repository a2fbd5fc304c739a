/*
 * Every method forwards to android.util.Log only while the static show flag is true. init sets
 * that flag for all callers at once, and the one-argument forms use the shared tag.
 */
package fusion.mj.communal.utils.various;

import android.util.Log;

/**
 * android.util.Log wrappers, silent until init(true).
 */
public class FLogger {
    private static final String TAG = "f_sdk";
    private static boolean show = false;

    public static void init(boolean show) {
        FLogger.show = show;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log, which rejects a null
        // message, never gets one.
        if (show) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (show) Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (show) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (show) Log.w(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (show) Log.v(tag, String.valueOf(msg));
    }

    public static void Ex(String tag, Exception e) {
        // Passes the exception as the throwable, so its stack trace is logged with it.
        if (show) Log.e(tag, String.valueOf(e), e);
    }
}
