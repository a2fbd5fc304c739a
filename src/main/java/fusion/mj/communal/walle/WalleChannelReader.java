/*
 * Gives access to the channel settings stored in the installed APK's signing block. The APK path
 * comes from ApplicationInfo.sourceDir, PayloadReader pulls out the channel block's text, and that
 * text is parsed as a JSON object into a string map. getChannel picks the "channel" entry from
 * that map, and getOtherChannelInfoMap hands the APK to PayloadReader.myGetAll. Nothing is cached,
 * so every call reads the APK again.
 */
package fusion.mj.communal.walle;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the channel block (id 0x71777777: a JSON object with "channel" and extra keys) and the other
 * id-value blocks from the APK Signing Block of the installed APK.
 */
public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";

    private WalleChannelReader() {
    }

    private static File getApkFile(Context context) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        return TextUtils.isEmpty(sourceDir) ? null : new File(sourceDir);
    }

    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    /**
     * A missing APK path, block, JSON object or "channel" key all end in defaultValue, which the
     * one-argument form sets to null.
     */
    public static String getChannel(Context context, String defaultValue) {
        Map<String, String> info = getChannelInfoMap(context);
        String channel = info == null ? null : info.get(CHANNEL_KEY);
        return channel == null ? defaultValue : channel;
    }

    /** @return the channel block's keys and values, or null when the APK has none */
    public static Map<String, String> getChannelInfoMap(Context context) {
        File apk = getApkFile(context);
        if (apk == null) {
            return null;
        }
        String raw = PayloadReader.getString(apk, CHANNEL_BLOCK_ID);
        if (raw == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(raw);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns non-string values such as numbers and booleans into text, so
                // every value fits in the string map.
                map.put(key, json.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /** @return the keys and values of every block that holds a JSON object, or null when the APK has no signing block */
    public static Map<String, String> getOtherChannelInfoMap(Context context) {
        File apk = getApkFile(context);
        return apk == null ? null : PayloadReader.myGetAll(apk);
    }
}
