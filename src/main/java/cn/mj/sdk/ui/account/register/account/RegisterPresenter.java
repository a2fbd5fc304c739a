/*
 * Runs account register, real-name register and third-party login for the register screen, sending
 * POST requests through HttpRequestManager and routing replies to dealRegisterResult or
 * dealLoginResult. Each reply is decrypted, saved through ApiClient and checked for a session,
 * then reported through the login callbacks of BaseAccountPresenter, while failures go to the
 * view's fail. The constructor binds the view in both directions. start must run before any
 * request, because every ApiClient call and result handler uses mContext.
 */
package cn.mj.sdk.ui.account.register.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.ActivityCompat;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.ui.account.BaseAccountPresenter;
import cn.mj.sdk.ui.account.login.AliOneKeyLogin;
import cn.mj.sdk.ui.account.login.TaptapLogin;
import cn.mj.sdk.ui.account.login.WeChatLoginManager;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.SpUtils;

import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.utils.various.FLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenter  extends BaseAccountPresenter implements RegisterContract.Presenter {
    /**
     * Application context set by start; it is null until then.
     */
    private Context mContext;
    private RegisterContract.View loginView;
    protected String timeout,sign;

    public RegisterPresenter(RegisterContract.View loginView) {
        super(loginView);
        this.loginView = loginView;
        loginView.setPresenter(this);
    }

    /**
     * Reports the agreement message and returns false when the box is unchecked.
     */
    private boolean acceptAgreementValidation(boolean cbAgreement) {
        if(!cbAgreement){
            loginView.fail("请勾选<网络服务协议及隐私政策>");
            return false;
        }
        return true;
    }

    @Override
    public void accoutRegister(final int type, final int loginChannel, final String username, final String password , boolean cbAgreement) {

        // Username and password are checked before the agreement, so an input error message is
        // shown ahead of the agreement message.
        Pair<Boolean, String> result  = userNameAndPasswordValidation(type,username,password);
        if (!result.first){
            loginView.fail(result.second);
            return ;
        }
        if(acceptAgreementValidation(cbAgreement)){
            // The response text goes to dealRegisterResult with the same type; a transport error
            // reports only the exception message.
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,ApiClient.getInstance(mContext).register(username,password,loginChannel),null, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    dealRegisterResult(type,mContext,response);
                }
            }, new ResponseErrorListener() {
                @Override
                public void onErrorResponse(final Exception e) {
                    if (loginView != null) {
                        loginView.fail(e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void thirdPartyLogin(final int type, Activity activity) {
        FLogger.e("type :" + type);
        // Only the codes 1006, 1007 and 1008 start a login; any other type does nothing and
        // reports no failure.
        if (type == 1006) {
            //taptap
            TaptapLogin taptapLogin = new TaptapLogin(activity);
            taptapLogin.init();
            // A TapTap success passes the returned map with an empty code.
            taptapLogin.login(new TaptapLogin.onTapLoginInterface() {
                @Override
                public void onSuccess(HashMap<String, String> map) {
                    thirdPartyPost(type, map, "");
                }

                @Override
                public void onFailure(String message) {
                    loginView.fail(message);
                }
            });
        } else if (type == 1007) {
            //wechat
            WeChatLoginManager.getInstance().init(activity, new WeChatLoginManager.WXLoginCallback() {
                @Override
                public void onSuccess(String authCode) {
                    thirdPartyPost(type, null, authCode);
                }

                @Override
                public void onError(String error) {
                    loginView.fail(error);
                }
            });
            // The callback is registered through init before login starts, so the result has a
            // listener to reach.
            WeChatLoginManager.getInstance().login();
        } else if (type == 1008) {
            AliOneKeyLogin aliLogin = new AliOneKeyLogin(activity);
            // The token goes in the code slot with no map, in the same way as the WeChat auth
            // code.
            aliLogin.login(new AliOneKeyLogin.AliLoginCallback() {
                @Override
                public void onSuccess(String token) {
                    thirdPartyPost(type, null, token);
                }

                @Override
                public void onError(String error) {
                    loginView.fail(error);
                }
            });
        }
    }

    /**
     * Sends the type as a string together with either a map or a code, and feeds the reply to
     * dealLoginResult; a network error gets a fixed prefix in front of the exception message.
     */
    private void thirdPartyPost(final int type, HashMap<String, String> map, String code) {
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).thirdPartyLoginAuth(String.valueOf(type), map, code),null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dealLoginResult(type, mContext, response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        if (loginView != null) {
                            loginView.fail("网络异常" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 得到登录返回值 并处理结果
     * @param result 登录返回的result
     */
    public boolean dealLoginResult(int type, Context context, String result) {
        // An empty reply stops here with a generic failure, before any decrypt is attempted.
        if(TextUtils.isEmpty(result)) {
            loginView.fail("异常");
            return false;
        }

        Pair<Boolean,String> decryptResult = decryptResult(result);
        if (!decryptResult.first){
            loginView.fail(decryptResult.second);
            return false;
        }
        result = decryptResult.second;
        // Data is saved first and the session is checked afterwards; a session that is still null
        // after saving is reported as a parse failure.
        ApiClient.getInstance(context).saveData(type, result);

        if (CallbackResultService.mSession == null) {
            loginView.fail("解析异常");
            return false;
        }

        //自动登录
        try {
            // The user id is logged with 3 here, while the register path uses 2; a JSON error is
            // only printed and the method still returns true.
            String user_id = (String) new JSONObject(result).get("user_id");
            SpUtils.setBooleanValue(context,"phoneLoginAuth",false);
            ApiClient.getInstance(context).userRegLog(user_id,3);
            Logger.d("自动登录成功");
            callBackLoginResult();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public void start() {
        // Every request and result handler uses this context, so this must run before
        // accoutRegister, accountRealNameRegister or thirdPartyPost.
        mContext= SdkCenterManger.getInstance().getApplication();
    }

    /**
     * 得到注册返回值 并处理结果
     * @param result 注册登录返回的result
     */
    public boolean dealRegisterResult(int type, Context context, String result) {
        // Unlike dealLoginResult, an empty reply or a null session returns false without telling
        // the view.
        if(TextUtils.isEmpty(result)) {
            return false;
        }
        boolean flag;
        try {
            Pair<Boolean,String> decryptResult = decryptResult(result);
            if (false == decryptResult.first){
                loginView.fail(decryptResult.second);
                return false;
            }
            result = decryptResult.second;
            ApiClient.getInstance(context).saveData(type, result);

            if (CallbackResultService.mSession == null) {
                return false;
            }

            String user_id = (String) new JSONObject(result).get("user_id");
            SpUtils.setBooleanValue(context,"phoneLoginAuth",false);
            // The screenshot is taken only when storage permission is already granted, which is
            // what the fragment's once-a-day request provides.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loginView.showScreenShotSucc();
            }
            ApiClient.getInstance(context).userRegLog(user_id,2);
            // Success is reported only after the screenshot step and the register log call.
            callBackLoginResult(true, true);
            flag = true;

        } catch (JSONException e) {
            // A JSON error after saving is reported through the fail callback with code 1, and the
            // method returns false.
            e.printStackTrace();
           callBackLoginResultWithFail(1, "注册失败");
            flag = false;
        }

        return flag;

    }

    @Override
    public void accountRealNameRegister(int type, String account, String password, String name, String idNumber ,boolean cbAgreement) {
        // Checks run in order: account and password, then name and id number, then the agreement;
        // the first failure is reported and stops the request.
        Pair<Boolean, String> result  = userNameAndPasswordValidation(type,account,password);
        if (!result.first){
           if(loginView != null){
               loginView.fail(result.second);
           }

            return ;
        }
        Pair<Boolean, String> realNameResult  = realNameAndIdNumberValidation(name,idNumber);
        if (!realNameResult.first){
            if(loginView != null){
                loginView.fail(realNameResult.second);
            }
            return ;
        }
        if(acceptAgreementValidation(cbAgreement)){
            // Real-name replies go through the same dealRegisterResult as the quick register, so
            // screenshot, logging and success reporting behave the same way.
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,ApiClient.getInstance(mContext).registerRealName(account,password,name,idNumber),null,
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dealRegisterResult(type, mContext, response);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(final Exception e) {
                            if (loginView != null) {
                                loginView.fail(e.getMessage());
                            }
                        }
                    });
        }
    }

}
