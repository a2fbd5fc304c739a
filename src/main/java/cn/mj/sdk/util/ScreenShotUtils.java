/*
 * Captures an activity's window into a bitmap and saves a bitmap as a JPEG in the MediaStore
 * images collection. captureScreenWindow sizes the bitmap from the decor view, so it must run
 * after layout. saveBitmapForSdCard inserts a row first and then writes the compressed bytes to
 * the Uri it gets back.
 */
package cn.mj.sdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;

/**
 * 截屏保存 (the registration credentials are kept in the gallery)
 */
public class ScreenShotUtils {

	/** A bitmap of the activity's window */
	public static Bitmap captureScreenWindow(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		// A decor view with zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
		decorView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Saves the bitmap as &lt;fileName&gt;.jpg among the device's pictures; @return whether it was saved */
	public static boolean saveBitmapForSdCard(Context context, String fileName, Bitmap bitmap) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The row is inserted before any bytes are written, so a failed compress leaves it in
		// place.
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			return false;
		}
		OutputStream out = context.getContentResolver().openOutputStream(uri);
		try {
			// Quality 100 is the highest JPEG setting. compress returns false on failure, while
			// stream errors propagate through the declared throws Exception.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			// The stream is closed even when compress throws, and an exception from close can
			// surface from here.
			if (out != null) {
				out.close();
			}
		}
	}
}
