/*
 * Fetches an OAID through a device-identifier library and reports it to a
 * MiitHelperManager.AppIdsUpdater; the constructor registers the library with the Application
 * before getInfoId is called.
 */
package fusion.mj.communal.utils.various;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import fusion.mj.communal.oaid.DeviceID;
import fusion.mj.communal.oaid.DeviceIdentifier;

class GithubOaid {

    Context mContext;
    MiitHelperManager.AppIdsUpdater mAppIdsUpdater;

    public GithubOaid(Context context, MiitHelperManager.AppIdsUpdater listener){
        mContext = context;
        mAppIdsUpdater = listener;
        // getApplicationContext must return an Application, or the cast throws.
        DeviceIdentifier.register((Application) context.getApplicationContext());
        Log.e("f_sdk", "GithubOaid: " );
    }

    public void getInfoId(){

        if (DeviceID.supportedOAID(mContext)) {
            String oaid = DeviceIdentifier.getOAID(mContext);
            Log.e("f_sdk", "getInfoId: "+oaid );
            // A non-empty OAID is passed as both oaid and aaid with vaid null; otherwise the
            // listener gets supported false and all nulls.
            if (!TextUtils.isEmpty(oaid)){
                mAppIdsUpdater.onIdsAvalid(true,oaid, null,oaid);
            }else{
                mAppIdsUpdater.onIdsAvalid(false, null, null, null);
            }
        }else {
            mAppIdsUpdater.onIdsAvalid(false, null, null, null);
        }
    }

}
