/*
 * Shows a short toast from any thread: on the main thread it shows at once, and from any other
 * thread it posts the same call to the main looper.
 */
package cn.mj.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示 (posted to the main thread when called from another)
 */
public class ToastUitl {

	public static void ToastMessage(final Context context, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			// A new Handler on the main looper is made on every call, and the toast appears only
			// after this method has returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
