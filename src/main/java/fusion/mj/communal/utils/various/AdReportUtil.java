/*
 * Stores the switch as the string "1" or "0" under one key. adIsOpen is false for "0", for a
 * missing value and for anything else, so reporting stays off until the switch is set to true.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;

/**
 * The media-report switch (server tf_monitor/media_report), kept in the SDK's preferences.
 */
public class AdReportUtil {
    private static final String KEY = "ad_is_report";

    public static void changeAdReportStatus(Context context, boolean isReport) {
        SharePreferencesUtil.setString(context, KEY, isReport ? "1" : "0");
    }

    public static boolean adIsOpen(Context context) {
        return "1".equals(SharePreferencesUtil.getString(context, KEY));
    }
}
