/*
 * Static on/off switch over android.util.Log. Every method checks sEnabled, which stays false
 * until init is called, and String.valueOf turns a null message into "null" rather than throwing.
 */
package cn.mj.sdk.util;

import android.util.Log;

/**
 * 日志 (android.util.Log, on only after init(true))
 */
public class Logger {
	private static final String TAG = "mj_sdk";
	private static boolean sEnabled = false;

	public static void init(boolean enabled) {
		sEnabled = enabled;
	}

	public static void d(String msg) {
		if (sEnabled) Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (sEnabled) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (sEnabled) Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (sEnabled) Log.e(tag, String.valueOf(msg));
	}

	public static void Ex(String tag, Exception e) {
		// The exception is passed as well, so Log prints its stack trace after the message.
		if (sEnabled) Log.e(tag, String.valueOf(e), e);
	}
}
