/*
 * Looks resources up by name with Resources.getIdentifier in the app's own package, and the typed
 * helpers fix the type string. e.g. getLayoutId(context, "main") looks up layout "main" and gives
 * 0 if no such layout exists.
 */
package cn.mj.sdk.util;

import android.content.Context;

/**
 * 按名字取资源 id (0 when missing)
 */
public class ResourceUtil {

	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getResId(context, "id", name);
	}

	public static int getLayoutId(Context context, String name) {
		return getResId(context, "layout", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getResId(context, "drawable", name);
	}
}
