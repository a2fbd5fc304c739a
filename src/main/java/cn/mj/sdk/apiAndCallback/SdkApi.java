/*
 * Contract for the SDK's entry points. It covers lifecycle hooks (application create, debug flag,
 * release), init, login, recharge, the exit dialog, the real-name check, the flow view, re-login,
 * play-time upload and VIP loading. Most operations take the current Activity and report back
 * through a dedicated callback interface. The shared callback is set separately through
 * setCommonQxSdkCallBack.
 */
package cn.mj.sdk.apiAndCallback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.mj.sdk.entry.InitInfo;
import cn.mj.sdk.entry.PayInfo;

import java.util.Map;

public interface SdkApi {

	void onApplicationCreate(Application app);

	void setDebuggable(boolean debuggable);

	void doRelease(Context ctxt);

	void init(final Activity act, final InitInfo initInfo,
			final InitCallback callback);

	void login(final Activity act, final LoginCallback callback);

	void recharge(final Activity act, final PayInfo payInfo,
			ChargeCallback callback);

	void showExit(final Activity activity, ExitCallback callback);

	void checkRealNameInfo(Activity act, String userId, String name, String idCard, final SdkCallBack callback);

	void controlFlowView(Activity act, boolean isShow, boolean isForce, boolean cpControl);
	
	void showReLogionView(final Activity act, final LoginCallback callback);

    /**
     * 上报玩家游戏时长
     */
    void uploadAccountTimes(Activity act,String userId , String gameId , long seconds , boolean isLogin, SdkCallBack callback);
    
    void setCommonQxSdkCallBack(CommonQxCallBack callBack);

	void startLoadVip(Map<String ,String> reqParams);
}
