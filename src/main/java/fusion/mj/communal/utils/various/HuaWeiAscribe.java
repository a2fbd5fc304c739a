/*
 * Reads install-attribution data for this package from an app-market content provider. getTrackId
 * queries the provider and copies the first row's time, track-id and referrer columns into a JSON
 * string, held in a single-entry map. It also caches the track-id column in the static trackId.
 * getHwChannel reuses that cache, parsing it as JSON to derive a channel name.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HuaWeiAscribe {

    private static final String TAG = "f_sdk";

    /**
     * These are column indexes in the provider's row; index 0 is never read.
     */
    private static final int INDEX_ENTER_AG_TIME = 1;
    private static final int INDEX_INSTALLED_FINISH_TIME = 2;
    private static final int INDEX_START_DOWNLOAD_TIME = 3;
    private static final int INDEX_TRACKID = 4;
    private static final int INDEX_REFERRER_EX = 5;
    /**
     * This is a shared cache filled by getTrackId. It stays null until a query returns enough
     * columns.
     */
    private static String trackId;

    //获取渠道id
    public static String getHwChannel(Context context) {
        String channel = "";

        try {
            // The returned map is ignored here; only the side effect on trackId matters. If
            // trackId is still empty, the JSON parse throws and the method returns an empty
            // string.
            if (TextUtils.isEmpty(trackId)) {
                getTrackId(context);
            }
            JSONObject jsonObject = new JSONObject(trackId);
            // Dots and each "hw" become underscores. For example, a channel value of a.hw1 becomes
            // a_hw1 and then a__1.
            channel = jsonObject.getString("channel").replace(".", "_").replace("hw","_");
        } catch (Exception e) {
            Log.e(TAG, "trackId: " + trackId );
        }

        Log.e(TAG, "getHwChannel: channel" + channel);
        return channel;
    }

    public static Map<String, String> getTrackId(Context context) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(PROVIDER_URI);
            // The package name is passed as the only selection argument, with no selection clause;
            // how it is used is up to the provider.
            cursor = context.getContentResolver().query(uri, null, null, new String[]{context.getPackageName()}, null);
            if (null != cursor) {
                JSONObject json = new JSONObject();
                // Only the first row is read. On an empty cursor the getString calls throw, and
                // the outer catch returns null.
                cursor.moveToFirst();
                Log.i(TAG, "packageName= " + context.getPackageName());
                int columnCount = cursor.getColumnCount();
                // At least five columns are required, since the track id is at index 4. The
                // referrer column at index 5 is optional, and its absence is only logged.
                if (columnCount > INDEX_TRACKID) {
                    json.put("index_enter_ag_time", cursor.getString(INDEX_ENTER_AG_TIME));
                    json.put("index_installed_finish_time", cursor.getString(INDEX_INSTALLED_FINISH_TIME));
                    json.put("index_start_download_time", cursor.getString(INDEX_START_DOWNLOAD_TIME));
                    trackId = cursor.getString(INDEX_TRACKID);
                    json.put("index_trackid", trackId);

                    try {
                        json.put("index_referrer_ex", cursor.getString(INDEX_REFERRER_EX));
                    } catch (Exception e) {
                        Log.e(TAG, "getTrackId: 没有index_referrer_ex");
                    }
                    Log.e(TAG, "huawei_getTrackId: " + json);
                    cursor.close();
                    final Map<String, String> parameters = new HashMap<>();
                    parameters.put("huawei_data", json.toString());
                    return parameters;
                } else {
                    Log.e(TAG, "AppGallery not support");
                    return null;
                }
            }
        } catch (Exception e) {
            // Any exception yields null, so callers must handle null as well as a map.
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // This is reached when the resolver returns no cursor.
        return null;
    }

    private static final String PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5";
}
