/*
 * Wraps TapTap sign-in for an activity. init reads the client id and token from manifest meta-data
 * and starts the TapTap SDK; after that, login, getToken and logout act on the SDK's single
 * current account. login and getToken both turn the account into the same four-key map
 * (accessToken, openId, avatar, unionId). login reports through onTapLoginInterface, mapping both
 * SDK failure and user cancel onto onFailure. init has to run before the other calls.
 */
package cn.mj.sdk.ui.account.login;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.utils.various.ManifestUtil;

import java.util.HashMap;

/**
 *TapTap 登录
 */

public class TaptapLogin {
    /**
     * Used for SDK init, the install check and the login UI, and held for the object's whole
     * lifetime.
     */
    Activity mActivity;

    public TaptapLogin(Activity activity){
        mActivity=activity;
    }

    public void init(){
        String client_id =   ManifestUtil.getMetaString(mActivity,"taptap_client_id");
        String client_token = ManifestUtil.getMetaString(mActivity,"taptap_client_token");

        // The third constructor argument is always passed as 0; SDK logging follows
        // ReleaseSwitch.SHOW_LOG.
        TapTapSdkOptions options = new TapTapSdkOptions(client_id,client_token, 0);
        options.setEnableLog(ReleaseSwitch.SHOW_LOG);

        TapTapSdk.init(mActivity,options);
    }

    /**
     * taptap登录
     */
    public void login(onTapLoginInterface onLoginInterface){
        // When the TapTap app is not installed, isInstall shows a toast and this returns without
        // calling either callback method.
        if(!isInstall(mActivity)){
            return;
        }
        String[] scopes = new String[] { "public_profile" };
        TapTapLogin.loginWithScopes(mActivity,scopes,new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount tapTapAccount) {
                HashMap<String, String> userInfo=new HashMap<>();
                // String.valueOf turns a null token into the text "null" instead of a null entry,
                // unlike the other three fields, which are stored as returned.
                userInfo.put("accessToken", String.valueOf(tapTapAccount.getAccessToken()));
                userInfo.put("openId",tapTapAccount.getOpenId());
                userInfo.put("avatar",tapTapAccount.getAvatar());
                userInfo.put("unionId",tapTapAccount.getUnionId());
                onLoginInterface.onSuccess(userInfo);
            }

            @Override
            public void onFail(TapTapException e) {
                onLoginInterface.onFailure(e.toString());
            }

            @Override
            public void onCancel() {
                // Cancelling is reported through onFailure with a fixed message, so callers can
                // tell it apart from an SDK error only by its text.
                onLoginInterface.onFailure("登录取消");
            }
        });
    }

    private boolean isInstall( Activity activity){
        boolean isExist = true;

        PackageManager packageManager = activity.getPackageManager();
        try {
            // Only a NameNotFoundException for package com.taptap makes the result false; any
            // other outcome counts as installed.
            packageManager.getPackageInfo("com.taptap", 0);
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
        }

        if (!isExist) {
            Toast.makeText(activity, "请先安装Taptap应用", Toast.LENGTH_SHORT).show();
        }
        return isExist;
    }

    /**
     * 获取登录用户信息。
     */
    public HashMap<String, String> getToken(){
        // Returns null when the SDK has no signed-in account, so callers must check for null
        // before reading keys.
        TapTapAccount currentTapAccount= TapTapLogin.getCurrentTapAccount();
        if(currentTapAccount!=null){
            HashMap<String, String> userInfo=new HashMap<>();
            userInfo.put("accessToken", String.valueOf(currentTapAccount.getAccessToken()));
            userInfo.put("openId",currentTapAccount.getOpenId());
            userInfo.put("avatar",currentTapAccount.getAvatar());
            userInfo.put("unionId",currentTapAccount.getUnionId());
            return userInfo;
        }
        return null;
    }

    /**
     * 注销taptap账号。
     */
    public void logout(){
        TapTapLogin.logout();
    }

    /**
     * Taptap登录回调接口
     */
    public interface onTapLoginInterface{
        void onSuccess(HashMap<String, String> userInfo);
        void onFailure(String msg);
    }
}
