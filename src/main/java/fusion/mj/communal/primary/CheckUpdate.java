/*
 * Asks the "spread/index" endpoint for a promotion and, when one arrives with a non-empty JSON
 * form while an activity is on screen, shows an install dialog built from that JSON. Every outcome
 * reaches the Listener: onUpdate after the dialog is shown, or unUpdate for a missing result or
 * spread, no activity, empty JSON or a request error. onCancel dismisses the dialog kept from the
 * last successful check.
 */
package fusion.mj.communal.primary;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import fusion.mj.communal.bean.SpreadData;
import fusion.mj.communal.common.ActivityMgr;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.ui.InstallApkDialog;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;

import java.util.HashMap;

@SuppressWarnings("ALL")
class CheckUpdate {

    private InstallApkDialog installApkDialog;

    /**
     * Receives the outcome of check: one of the two methods is called for each response or error
     * delivered.
     */
    interface Listener {
        void onUpdate();
        void unUpdate();
    }

    private final Listener listener;

    private String channelName;
    private String channelVersion;
    public CheckUpdate(String channelName, String channelVersion, Listener listener) {
        this.channelName = channelName;
        this.channelVersion = channelVersion;
        this.listener = listener;
    }

    //添加推广下载
    void check() {
        // The request carries no parameters of its own; channel name and version travel as
        // separate arguments.
        HashMap<String, String> params = new HashMap<>();
        Log.e("naf_sdk", "updateApkManage");
        String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "spread", "index");
        PolymerApiUtil.asyncPostNafCommonApi(channelName, channelVersion, url, params, new ResponseListener<SpreadData>() {
            @Override
            public void onResponse(SpreadData result) {

                if (result == null || result.getSpread() == null) {
                    listener.unUpdate();
                    return;
                }

                Activity activity = ActivityMgr.INST.getLastActivity();

                if (activity == null || TextUtils.isEmpty(result.getSpread().toJson())) {
                    listener.unUpdate();
                    return;
                }

                // The spread is serialized twice, once for the emptiness check above and once here
                // to build the dialog.
                installApkDialog = new InstallApkDialog(activity, result.getSpread().toJson());
                installApkDialog.show();
                listener.onUpdate();

            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception exception) {
                exception.printStackTrace();
                listener.unUpdate();
            }
        });
    }

    /**
     * Does nothing when no dialog is held, and clearing the field makes a repeated call a no-op.
     */
    void onCancel() {
        if (installApkDialog != null) {
            installApkDialog.dismiss();
            installApkDialog = null;
        }
    }

}
