/*
 * Runs a one-tap phone number login through PhoneNumberAuthHelper and reports a token or an error
 * to an AliLoginCallback. login reads the auth secret from manifest meta-data, configures the
 * helper, pre-fetches the login page and styles the auth page. It then installs the token listener
 * and finally calls getLoginToken to open the page. Results arrive in listener callbacks: a token
 * with code 600000 goes to onSuccess, while a token failure or click code 700010 goes to onError.
 * The helper and callback fields are shared by these listeners and are reassigned on each login
 * call.
 */
package cn.mj.sdk.ui.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.widget.Toast;

import cn.mj.sdk.CallbackResultService;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ManifestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AliOneKeyLogin {

    /**
     * Set by login and read later by the asynchronous listeners, so it holds the callback of the
     * most recent login call.
     */
    private AliLoginCallback mAliLoginCallback;
    private Activity mActivity;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;//一键登录管理器
    private TokenResultListener mTokenResultListener; //授权登录SDK返回结果接口

    public AliOneKeyLogin(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Receives the outcome of one login attempt: onSuccess gets the token, and onError gets either
     * a cancel message or the raw failure string.
     */
    public interface AliLoginCallback {
        void onSuccess(String token);
        void onError(String error);
    }

    //(1)初始化阿里SDK，并且调用checkEnvAvailable查看是否支持一键登录
    //(2)调用accelerateLoginPage加速获取token
    //(3)调用getLoginToken唤起一键登录页
    public void login( AliLoginCallback mAliLoginCallback) {
        this.mAliLoginCallback = mAliLoginCallback;
        String appSecret = ManifestUtil.getMetaString(mActivity, "ali_login_secret");
        // This listener is only used to create the helper and ignores all results; results for the
        // actual login reach mTokenResultListener, which is installed before getLoginToken.
        TokenResultListener initTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
            }

            @Override
            public void onTokenFailed(String ret) {
            }

        };
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mActivity, initTokenResultListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(appSecret);
        mPhoneNumberAuthHelper.checkEnvAvailable(2);
        // Pre-fetches the login page. Both outcomes are only logged, so a failure here does not
        // stop getLoginToken below.
        mPhoneNumberAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                FLogger.d("获取accelerateLoginPage成功" + vendor);
            }

            @Override
            public void onTokenFailed(String vendor,String ret) {
                FLogger.d("获取accelerateLoginPage失败" + vendor + "    " +ret);
            }
        });

        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {

                // Code 700010 closes the auth page, stops further results from reaching this
                // instance, drops the helper reference and reports the cancel. Every click code is
                // logged.
                if ("700010".equals(code)){

                    mPhoneNumberAuthHelper.quitLoginPage();
                    mPhoneNumberAuthHelper.setAuthListener(null);
                    mPhoneNumberAuthHelper =null ;
                    mAliLoginCallback.onError("取消登录");

                }

                FLogger.d("setUIClickListener:code" + code + "  json" +jsonString);
            }
        });

        // Clears any earlier XML and view registrations on the helper before the new UI config is
        // set.
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();
        // 授权页屏幕方向
        int screenOrientation = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? (Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) : (Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The privacy link URL is read from CallbackResultService.initResult at this point, so
        // initResult must already be set when login runs.
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
        .setAppPrivacyOne("《隐私协议》", CallbackResultService.initResult.getPolicyUrl()).setNavHidden(true).setAppPrivacyColor(Color.GRAY,Color.parseColor("#002E00")).setSwitchAccHidden(false)
                .setLogBtnToastHidden(true).setNavColor(Color.parseColor("#026ED2")).setStatusBarColor(Color.parseColor("#026ED2"))
                .setWebViewStatusBarColor(Color.parseColor("#026ED2")).setLightColor(true).setStatusBarHidden(true).setBottomNavColor(0).setWebNavTextSizeDp(20)
                .setAuthPageActIn("in_activity", "out_activity").setAuthPageActOut("in_activity", "out_activity")
                .setProtocolShakePath("protocol_shake").setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").
                setPageBackgroundPath("page_background_color").setLogoImgPath("mytel_app_launcher").setLogBtnBackgroundPath("login_btn_bg")
                .setScreenOrientation(screenOrientation).create());
        mPhoneNumberAuthHelper.userControlAuthPageCancel();
        mPhoneNumberAuthHelper.prohibitUseUtdid();
        mPhoneNumberAuthHelper.setAuthPageUseDayLight(true);
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        // Installed as the auth listener just before getLoginToken, so it receives the token
        // results from the opened login page.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                FLogger.d("获取tken成功");
              quitOneClickLogin(ret);
            }

            @Override
            public void onTokenFailed(String ret) {
                FLogger.d("获取tken失败"+ ret);
                // Closes the page and drops the helper before passing the raw ret string to
                // onError. The toast that follows needs ret to be JSON with code and msg; if
                // parsing fails, the error is only printed.
                mPhoneNumberAuthHelper.quitLoginPage();
                mPhoneNumberAuthHelper = null ;
                mAliLoginCallback.onError(ret);
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(mActivity,"登录失败：code："+code + "  msg:"+msg,Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    System.out.println("JSON解析失败: " + e.getMessage());
                }

            }
        };
        mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);
        // 调用一键登录
        mPhoneNumberAuthHelper.getLoginToken(mActivity, 5000);

    }

    /**
     * Only a ret whose code is 600000 closes the page, detaches the listener and passes the token
     * to onSuccess. Any other code arriving through onTokenSuccess is ignored here, and unlike the
     * failure path the helper reference is kept.
     */
    private void quitOneClickLogin(String ret) {
        TokenRet tokenRet = TokenRet.fromJson(ret);
        if ("600000".equals(tokenRet.getCode())){
            mPhoneNumberAuthHelper.quitLoginPage();
            mPhoneNumberAuthHelper.setAuthListener(null);
            mAliLoginCallback.onSuccess(tokenRet.getToken());
        }

    }

}
