/*
 * Reads screen facts from an Activity: the window width comes from the default display's metrics,
 * and the cutout rectangles come from the decor view's root insets.
 */
package cn.mj.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;

/**
 * 屏幕信息
 */
public class ScreenInfoUtils {

	/** Width of the activity's window in px */
	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** The cutout rectangles, or null without an activity, below Android P, before insets or without a cutout */
	public static List<Rect> getDisplayCutouts(Activity activity) {
		if (activity == null) {
			return null;
		}
		View decorView = activity.getWindow().getDecorView();
		if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// getRootWindowInsets returns null until the view is attached, so call this after the
			// window has been laid out.
			WindowInsets insets = decorView.getRootWindowInsets();
			if (insets != null) {
				DisplayCutout cutout = insets.getDisplayCutout();
				if (cutout != null) {
					return cutout.getBoundingRects();
				}
			}
		}
		return null;
	}
}
