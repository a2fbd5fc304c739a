/*
 * Thin wrapper around the single private preferences file "mj_sdk_sp". Every getter returns a
 * fixed default (false, 0, 0L or "") for a missing key, and every setter writes asynchronously
 * with apply. sp() is package-visible so LogUtil can scan all keys. Secure values are stored under
 * "s_" plus the key and encoded by StrUtil, so the plain and secure methods never clash for the
 * same key.
 */
package cn.mj.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具 (one file; "secure" values are kept encoded)
 */
public class SpUtils {
	static final String SP_NAME = "mj_sdk_sp";

	static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanValue(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static int getIntValue(Context context, String key) {
		return sp(context).getInt(key, 0);
	}

	public static void setIntValue(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).apply();
	}

	public static long getLongValue(Context context, String key) {
		return sp(context).getLong(key, 0L);
	}

	public static void setLongValue(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).apply();
	}

	public static String getString(Context context, String key) {
		return sp(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static String getSecureStringValue(Context context, String key) {
		String value = sp(context).getString("s_" + key, "");
		// An empty stored value is returned as "" without calling decode.
		return value.isEmpty() ? "" : StrUtil.decode(value);
	}

	public static void setSecureStringValue(Context context, String key, String value) {
		// A null value is stored as "", which getSecureStringValue reads back as "".
		sp(context).edit().putString("s_" + key, value == null ? "" : StrUtil.encode(value)).apply();
	}
}
