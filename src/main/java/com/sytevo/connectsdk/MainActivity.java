/*
 * Bridges the Unity game and the Fusion SDK. onCreate starts the SDK with sdkListener, whose
 * callbacks send each init, login, logout, pay and exit result back to Unity as a MessageDefine
 * message. The public methods Unity calls turn its requests, some given as JSON, into SDK calls.
 * Every lifecycle override calls super first and then hands the same event to the SDK. All of them
 * reach the SDK through FusionCommonSdk.getInstance(), the same object FusionInit starts in
 * onCreate.
 */
package com.sytevo.connectsdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.Gson;
import com.sytevo.unity3d.Define.MessageDefine;
import com.sytevo.unity3d.Util.UnityMessageUtil;
import com.unity3d.player.UnityPlayerActivity;

import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

/**
 * The game activity: hosts Unity, starts the SDK, forwards the activity lifecycle to it, offers the
 * calls Unity makes, and answers Unity with each SDK result.
 */
public class MainActivity extends UnityPlayerActivity {
    /**
     * One Gson instance, shared by SubmitData and Pay to parse the JSON that Unity sends.
     */
    private static final Gson GSON = new Gson();

    /**
     * Built with the activity, so it already exists when onCreate passes it to FusionInit. Each
     * callback forwards its string unchanged under its own message id.
     */
    private final FusionsdkListener sdkListener = new FusionsdkListener() {
        @Override
        public void initSuc(String msg) {
            UnityMessageUtil.SendMessageToUnity(MessageDefine.INIT_SUCCEED, msg);
        }

        @Override
        public void initFailed(String msg) {
            UnityMessageUtil.SendMessageToUnity(MessageDefine.INIT_FAILED, msg);
        }

        @Override
        public void onLoginSuc(String extraInfo) {
            UnityMessageUtil.SendMessageToUnity(MessageDefine.LOGIN_SUCCEED, extraInfo);
        }

        @Override
        public void onLoginFailed(String msg) {
            UnityMessageUtil.SendMessageToUnity(MessageDefine.LOGIN_FAILED, msg);
        }

        @Override
        public void onLogout(boolean loginNext) {
            // The boolean is sent as the text "true" or "false".
            UnityMessageUtil.SendMessageToUnity(MessageDefine.LOGOUT_SUCCEED, String.valueOf(loginNext));
        }

        @Override
        public void onPaySuc(String msg) {
            UnityMessageUtil.SendMessageToUnity(MessageDefine.PAY_SUCCEED, msg);
        }

        @Override
        public void onPayFail(String desc) {
            UnityMessageUtil.SendMessageToUnity(MessageDefine.PAY_FAILED, desc);
        }

        @Override
        public void onExit() {
            // A successful exit carries an empty payload.
            UnityMessageUtil.SendMessageToUnity(MessageDefine.EXIT_SUCCEED, "");
        }

        @Override
        public void onResult(int code, String msg) {
        }
    };

    /**
     * Passed to every rewarded ad request made in PlayAd.
     */
    private final FusionCommonSdk.FusionAdListener adListener = new FusionCommonSdk.FusionAdListener() {
        @Override
        public void onPlaySuc(String msg) {
            UnityMessageUtil.SendMessageToUnity(MessageDefine.PLAY_AD_SUCCEED, msg);
        }

        @Override
        public void onPlayFail(String msg) {
            UnityMessageUtil.SendMessageToUnity(MessageDefine.PLAY_AD_FAILED, msg);
        }

        @Override
        public void onGiveRewards(String msg) {
            // Unity gets PLAY_AD_SUCCEED for both a finished play and a reward, each with its own
            // message text.
            UnityMessageUtil.SendMessageToUnity(MessageDefine.PLAY_AD_SUCCEED, msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers sdkListener, through which all init, login, pay, logout and exit results come
        // back.
        FusionCommonSdk.getInstance().FusionInit(this, sdkListener);
    }

    // Calls from Unity.
    public void Login() {
        FusionCommonSdk.getInstance().FusionLogin(this);
    }

    public void Logout() {
        FusionCommonSdk.getInstance().FusionLogout(this, false);
    }

    public void SubmitData(String json) {
        // Gson maps the JSON fields onto FusionUserExtraData. A malformed string throws
        // JsonSyntaxException, and then nothing reaches the SDK.
        FusionCommonSdk.getInstance().FusionSubmitData(this, GSON.fromJson(json, FusionUserExtraData.class));
    }

    public void Pay(String json) {
        // Parsed like SubmitData, but into FusionPayParams; the pay result comes back through
        // onPaySuc or onPayFail.
        FusionCommonSdk.getInstance().FusionPay(this, GSON.fromJson(json, FusionPayParams.class));
    }

    public void PlayAd() {
        // Always asks for a rewarded ad, and its results arrive through adListener.
        FusionCommonSdk.getInstance().FusionShowAd(this, FusionCommonSdk.TYPE_AD_REWARDED, adListener);
    }

    public void OpenCustomerService() {
        FusionCommonSdk.getInstance().optcApi("open_customer_service", "");
        // The success message is sent straight after the request, not in response to any SDK
        // result.
        UnityMessageUtil.SendMessageToUnity(MessageDefine.OPEN_CUSTOMER_SERVICE_SUCCEED, "");
    }

    public void Exit() {
        // The exit confirmation reaches Unity only through sdkListener.onExit.
        FusionCommonSdk.getInstance().FusionExit(this);
    }

    // The activity lifecycle, forwarded to the SDK.
    @Override
    protected void onStart() {
        super.onStart();
        // This and every lifecycle override below call super first, so the SDK sees each event
        // after UnityPlayerActivity's own handling.
        FusionCommonSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FusionCommonSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FusionCommonSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FusionCommonSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FusionCommonSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FusionCommonSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FusionCommonSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        FusionCommonSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FusionCommonSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FusionCommonSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FusionCommonSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first, so the activity's default back handling happens before the SDK is
        // told.
        FusionCommonSdk.getInstance().onBackPressed(this);
    }
}
