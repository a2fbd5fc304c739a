/*
 * Singleton that drives WeChat OAuth sign-in. init binds an app id from manifest meta-data and a
 * callback, and login sends an authorization request. The response later reaches the callback
 * through onCodeReceived or onLoginFailed, which whatever component receives the WeChat reply must
 * call. init must run before login, and each init replaces the callback, so only the latest caller
 * is notified.
 */
package cn.mj.sdk.ui.account.login;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fusion.mj.communal.utils.various.ManifestUtil;

/**
 * WeChatLoginManager为微信登录管理类
 */
public class WeChatLoginManager {
    private static volatile WeChatLoginManager instance;
    private IWXAPI api;
    private WXLoginCallback mWXLoginCallback;


    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static WeChatLoginManager getInstance(){
        if (instance == null) {
            synchronized (WeChatLoginManager.class) {
                if (instance == null) {
                    instance = new WeChatLoginManager();
                }
            }
        }
        return instance;
    }
    public interface WXLoginCallback{
        void onSuccess(String code);
        void onError(String error);
    }


    /**
     * 初始化
     */
    public void init(Activity activity,WXLoginCallback callback){
        mWXLoginCallback=callback;
        String weixinAppId=ManifestUtil.getMetaString(activity,"weixin_app_id");
        api = WXAPIFactory.createWXAPI(activity, weixinAppId, true);
        api.registerApp(weixinAppId);
    }

    /**
     * 微信登录
     */
    public void login(){
        // api is set only in init, so calling login first fails here.
        if(!api.isWXAppInstalled()){
            mWXLoginCallback.onError("请先安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo，获取用户信息
        req.scope = "snsapi_userinfo";
        // 自定义信息，请求和回应携带
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }


    public void onCodeReceived(String code) {
        mWXLoginCallback.onSuccess(code);
    }

    public void onLoginFailed(int errorCode, String desc) {
        // Example: errorCode -2 with desc "x" yields "code:-2 mas:x".
        mWXLoginCallback.onError("code:"+errorCode+" mas:"+desc);
    }
}
