/*
 * Reports role events (creation, entering the game, level-up) to the server. It picks the "role"
 * endpoint from the event type and sends role, server, VIP, balance, guild and power fields as
 * strings. Both the success and error callbacks ignore their input, so the caller learns nothing
 * of the outcome.
 */
package fusion.mj.communal.primary;

import android.text.TextUtils;

import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class DataDispatcher {

    /**
     * type selects the "role" action: add for TYPE_CREATE_ROLE, login for TYPE_ENTER_GAME, level
     * for TYPE_LEVEL_UP.
     */
    public static void sendData(final String channelName, final String channelVersion, FusionUserExtraData data, String userId, int type) {

        Map<String, String> param = getBaseParam(data);
        param.put("user_id", userId);

        StringBuilder block = new StringBuilder();
        switch (type) {

            // create role
            case FusionUserExtraData.TYPE_CREATE_ROLE:
                block.append(PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "role", "add"));
                break;

            // role login
            case FusionUserExtraData.TYPE_ENTER_GAME:
                block.append(PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "role", "login"));
                break;

            // role level up
            case FusionUserExtraData.TYPE_LEVEL_UP:
                block.append(PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "role", "level"));
                break;

        }

        PolymerApiUtil.asyncPostNafCommonApiResponseString(
                block.toString(), param, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String result) {

                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception exception) {

                    }
                }
        );
    }

    /**
     * Builds the shared parameter map. Numeric getters are turned into strings by concatenation
     * with "", so a level of 12 becomes "12".
     */
    private static Map<String, String> getBaseParam(FusionUserExtraData data) {

        Map<String, String> param = new HashMap<>();

        param.put("role_id", data.getRoleId());
        param.put("role_name", data.getRoleName());
        param.put("role_level", "" + data.getRoleLevel());
        param.put("server_id", "" + data.getServerId());
        param.put("server_name", data.getServerName());
        param.put("vip_level", "" + data.getVip());
        param.put("balance", "" + data.getRemainCoinNum());
        param.put("guild_name", data.getPartyName());
        param.put("guild_id", "" + data.getPartyId());
        param.put("fighting", "" + data.getPower());

        // The extra map is sent as one JSON string under "spare". A non-empty "transformLevel"
        // entry is first copied into the caller's own map under "transform_level", so both keys
        // appear in the JSON.
        HashMap<String, String> spare = data.getSpare();
        if (spare != null) {
            // Locking on the class makes the write into spare and its JSON conversion run one at a
            // time across concurrent calls that go through this method.
            synchronized (DataDispatcher.class) {
                if (!TextUtils.isEmpty(spare.get("transformLevel"))) {
                    spare.put("transform_level", spare.get("transformLevel"));
                }
                param.put("spare", new JSONObject(spare).toString());
            }
        }
        param.put("fighting", "" + data.getPower());

        return param;
    }
}
