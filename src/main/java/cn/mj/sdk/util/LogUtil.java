/*
 * Turns counters stored in the shared SpUtils preferences into JSON strings and clears them.
 * collect scans every preference key for one prefix, and reset removes every key that has it.
 * Collecting never clears anything, so callers get a log, send it, and then call the matching
 * reset.
 */
package cn.mj.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计计数: the counters kept in SpUtils under "log_0_<n>" (float ball), "log1_<n>" (menu) and
 * "log2_<n>" (login/register steps), sent as a JSON object {"<n>": count} and reset after a send.
 */
public class LogUtil {
	/**
	 * A prefix must not be the start of another one, or collect would mix the groups; "log_0_" and
	 * "log1_" already differ at their fourth character.
	 */
	private static final String FLOAT_VIEW = "log_0_";
	private static final String MENU = "log1_";
	private static final String LOGIN_REGISTER = "log2_";

	/** @return the float-ball counts, "" when none was counted (on the first send of a run, "{}" then) */
	public static String generateFloatViewLog(boolean firstSend, Context context) {
		String log = collect(context, FLOAT_VIEW);
		if (log.isEmpty() && firstSend) {
			return "{}";
		}
		return log;
	}

	public static String generateLoginRegisterLog(Context context) {
		return collect(context, LOGIN_REGISTER);
	}

	public static String getMenuLog(Context context) {
		return collect(context, MENU);
	}

	public static void resetFloatViewLog(Context context) {
		reset(context, FLOAT_VIEW);
	}

	public static void resetLoginRegisterLog(Context context) {
		reset(context, LOGIN_REGISTER);
	}

	public static void resetMenulog(Context context) {
		reset(context, MENU);
	}

	private static String collect(Context context, String prefix) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, ?> entry : SpUtils.sp(context).getAll().entrySet()) {
				// Only positive Integer values count; zero, negatives and values of other types
				// under the prefix are left out. e.g. log2_3=5 becomes {"3":5}.
				if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof Integer
						&& (Integer) entry.getValue() > 0) {
					json.put(entry.getKey().substring(prefix.length()), entry.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty object becomes "", so callers can test for nothing to send.
		return json.length() == 0 ? "" : json.toString();
	}

	private static void reset(Context context, String prefix) {
		SharedPreferences sp = SpUtils.sp(context);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key with the prefix whatever its value type, so entries that collect
		// skipped are dropped too.
		for (String key : sp.getAll().keySet()) {
			if (key.startsWith(prefix)) {
				editor.remove(key);
			}
		}
		// apply writes to disk asynchronously, but the in-memory map updates at once, so a collect
		// right after sees the counters gone.
		editor.apply();
	}
}
