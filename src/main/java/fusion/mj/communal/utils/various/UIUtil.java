/*
 * Helpers that post work and toasts to the main thread, plus an orientation check and a
 * dp-to-pixel conversion.
 */
package fusion.mj.communal.utils.various;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UIUtil {

    /** runs on the activity's UI thread, or through a main-thread handler without an activity */
    public static void runUI(Activity activity, Runnable runnable) {
        if (activity != null) {
            // runOnUiThread runs the runnable at once when the caller is already on the UI thread
            // and posts it otherwise; the handler branch always posts.
            activity.runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void toastShortOnMain(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isOritationVertical(Context context) {
        // Only portrait counts, so landscape and undefined orientations give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28.0, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
