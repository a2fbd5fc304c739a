package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Aliyun number authentication's helper (a sign-in service, not served here). The
 * device's SIM number is {@link #simNumber}; the auth page is not drawn and the user always taps
 * login: getLoginToken reports, on the main thread, first 600001 (page shown) and then 600000 with
 * the token "onekey-" + the SIM number, which the SDK's server (here the stand-in server) turns
 * back into that number. After quitLoginPage nothing more is reported.
 */
public class PhoneNumberAuthHelper {
    /** The phone number of the device's SIM card. */
    public static String simNumber = "13800138000";

    private static PhoneNumberAuthHelper instance;
    private TokenResultListener authListener;
    private boolean pageOpen;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return new PnsReporter();
    }

    public void setAuthSDKInfo(String secret) {
    }

    /**
     * No result reaches the listener here; the SDK answers the environment check through the token
     * listener.
     */
    public void checkEnvAvailable(int type) {
    }

    /**
     * The pre-login listener is ignored and never called, unlike the SDK, which reports the
     * pre-login result to it.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void userControlAuthPageCancel() {
    }

    public void prohibitUseUtdid() {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean fullScreen) {
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void getLoginToken(Context context, int timeout) {
        pageOpen = true;
        report("600001", "唤起授权页成功", "");
        report("600000", "获取token成功", "onekey-" + simNumber);
    }

    public void quitLoginPage() {
        pageOpen = false;
    }

    private void report(final String code, final String msg, final String token) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!pageOpen || authListener == null) {
                    return;
                }
                try {
                    authListener.onTokenSuccess(new JSONObject().put("code", code).put("msg", msg).put("token", token).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
