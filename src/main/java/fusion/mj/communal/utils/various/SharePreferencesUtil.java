/*
 * Reads and writes single strings and longs in one private preferences file, opening it again on
 * each call. Writes use apply, so they return before the data reaches disk. A missing key reads as
 * an empty string or as 0.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class SharePreferencesUtil {
    private static final String FILE = "bqi_user_shell";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
