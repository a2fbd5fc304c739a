/*
 * Polls the "user/forbids" endpoint for one user every five minutes on a Timer supplied by the
 * caller. When the decrypted reply carries code 1001, it logs the user out through the SDK. The
 * reply's "data" holds an encrypted "d" and a timestamp "ts", from which the decryption key is
 * derived. reportHeart starts polling and removeHeart stops it; the Timer itself is not cancelled
 * here.
 */
package fusion.mj.communal.primary;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import fusion.mj.communal.common.ActivityMgr;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.encode.Encryption;
import fusion.mj.communal.utils.encode.MD5Provider;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
class ForbidsCheck {

    private Activity activity;

    private String uid;
    private String channelName;
    private String channelVersion;
    ForbidsCheck(String uid,
                 String channelName,
                 String channelVersion,
                 Timer timer,
                 PolymerChannelSdk sdk) {
        this.uid = uid;
        this.channelName = channelName;
        this.channelVersion = channelVersion;
        this.timer = timer;
        this.sdk = sdk;
    }

    private TimerTask heartRunnable;

    private Timer timer;

    /**
     * 1000 * 60 * 5 = 300000 ms, used as both the first delay and the period.
     */
    private static long HEARTBEATINTERVAL = 1000 * 60 * 5;

    private PolymerChannelSdk sdk;

    private TimerTask buildHeartTimerTask() {
        return new TimerTask() {

            @Override
            public void run() {

                Map<String, String> params = new HashMap<>();
                params.put("user_id", uid);

                Log.e("naf_sdk", "CheckAccountStatus");
                String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "user", "forbids");
                // This is a blocking call on the Timer's thread. An empty response skips this
                // round, and the next round still runs on schedule.
                String response = PolymerApiUtil.postNafDataApi(channelName, channelVersion, url, params);
                if (TextUtils.isEmpty(response)) {
                    return;
                }

                try {

                    JSONObject orgJObj = new JSONObject(response);
                    if (!orgJObj.has("data")) {
                        return;
                    }

                    JSONObject data = orgJObj.getJSONObject("data");
                    String d = data.getString("d");
                    String ts = data.getString("ts");
                    // The key input is the MD5 of ts written twice in a row, passed with the
                    // current time in milliseconds to getEncKey.
                    String tsMd5 = MD5Provider.md5string(ts);
                    String key = PolymerApiUtil.getEncKey(tsMd5 + tsMd5, "" + System.currentTimeMillis());

                    // Decryption uses the key minus its last 13 characters; a null result skips
                    // this round.
                    String decrypt = Encryption.decrypt(d, key.substring(0, key.length() - 13));
                    if (decrypt == null) {
                        return;
                    }

                    JSONObject decryptJObj = new JSONObject(decrypt);
                    int code = decryptJObj.getInt("code");

                    if (code == 1001) {
                        sdk.logout(ActivityMgr.INST.getLastActivity(), false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Cancels the task from any earlier call first, so repeated calls leave a single polling task
     * from this instance on the timer.
     */
    void reportHeart() {
        if (heartRunnable != null) {
            heartRunnable.cancel();
        }

        heartRunnable = buildHeartTimerTask();
        timer.scheduleAtFixedRate(heartRunnable, HEARTBEATINTERVAL, HEARTBEATINTERVAL);
    }

    /**
     * Cancelling and clearing the task lets a later reportHeart start a fresh one.
     */
    void removeHeart() {
        if (heartRunnable != null) {
            heartRunnable.cancel();
            heartRunnable = null;
        }
    }

}
