/*
 * Limits an action to once per day per key, using the last date stored in the SDK preferences.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FOtherUtil {

    /** @return true the first time per calendar day for the key (the day is remembered) */
    public static boolean isTodayTrigger(Context context, String key) {
        // The date follows the device's default time zone; the locale only fixes the digit format.
        // Two calls on the same day give true then false, and a call after midnight gives true
        // again.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        String prefKey = "today_trigger_" + key;
        if (today.equals(SharePreferencesUtil.getString(context, prefKey))) {
            return false;
        }
        SharePreferencesUtil.setString(context, prefKey, today);
        return true;
    }
}
