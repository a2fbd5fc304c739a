/*
 * Contract a channel integration class must meet so the SDK can drive it: setup with a listener,
 * login, logout, payment, exit, identity queries, real-name checks, the float view, role data,
 * play time and ads. ModuleFactory loads the implementing class by reflection and casts it to this
 * type, so an implementer needs a no-argument constructor, which may be private.
 */
package fusion.mj.means.module;

import android.app.Activity;

import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

public interface CommonInterface extends IModule {

    /**
     * Key under which ModuleFactory stores and looks up the implementing class name; it is the
     * only type code ever registered.
     */
    int MODULE_TYPE = 0x01;

    void initModule(Activity activity, FusionsdkListener sdkListener);

    void login(Activity activity);


    void logout(Activity activity, boolean loginNext);

    /**
     * @param name  接口名称
     * @param value 参数
     */

    void optcApi(String name, String value);

    void pay(Activity activity, FusionPayParams payParams);

    void exit(Activity activity);

    int getChannelId();

    String getChannelName();

    String getChannelVersion();

    String getGamePackageId();

    void checkRealNameInfo(Activity activity, CheckRealNameInfo checkRealNameInfo);

    void showFloatView(Activity activity);

    void hideFloatView(Activity activity);

    void submitData(Activity context, FusionUserExtraData extraData);

    void uploadAccountTimes(Activity context, long accountTime);

    void onGetRealNameInfo(Activity activity, RealNameCallback getRealNameCallback);

    void showAd(Activity activity, int type, FusionCommonSdk.FusionAdListener fusionAdListener);
}
