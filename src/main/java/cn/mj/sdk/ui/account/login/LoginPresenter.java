/*
 * Drives the login screen. Each entry validates its input, posts a request built by ApiClient
 * through HttpRequestManager and hands the reply to a handler that reports to the view. getCode
 * stores code_sign and timeout from the SMS reply in fields that phoneLogin later sends, so a code
 * must be requested before a phone login. Password, phone and third-party logins all end in
 * dealLoginResult. Third-party types first get a token or parameter map from the matching helper,
 * then post it in thirdPartyPost. start must run before any request, because it sets the
 * application context.
 */
package cn.mj.sdk.ui.account.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.ui.account.BaseAccountPresenter;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.SpUtils;

import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.utils.various.FLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends BaseAccountPresenter implements LoginContract.Presenter {

    private LoginContract.View loginView;
    private Context mContext;
    /**
     * Filled by dealSendCode from the SMS code reply and sent with the phone login; both are null
     * until a code reply has been parsed.
     */
    protected String sign, timeout;

    public LoginPresenter(LoginContract.View loginView) {
        super(loginView);
        this.loginView = loginView;
        loginView.setPresenter(this);
    }

    @Override
    public void getCode(int type, String phoneNumber) {
        // A validation failure reaches the view as loginFail, and no request is sent.
        Pair<Boolean, String> resultPair = phoneValidation(phoneNumber);
        if (!resultPair.first) {
            if (loginView != null) {
                loginView.loginFail(resultPair.second);
            }
            return;
        }
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).sendCode(type, phoneNumber),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dealSendCode(response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        if (loginView != null) {
                            loginView.loginFail("网络异常" + error.getMessage());
                        }
                    }
                });
    }

    @Override
    public void login(int type, String username, String password) {
        // The type is only carried through to dealLoginResult and saveData; the request itself
        // sends just the username and password.
        Pair<Boolean, String> resultPair = userNameAndPasswordValidation(type, username, password);
        if (!resultPair.first) {
            loginView.loginFail(resultPair.second);
            return;
        }
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).login(username, password),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null view stops the handler before the result is saved or reported.
                        if (loginView == null) {
                            Logger.d("loginView === null");
                            return;
                        }
                        dealLoginResult(type, mContext, response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        error.printStackTrace();
                        if (loginView != null) {
                            loginView.loginFail("网络异常");
                        }
                    }
                });
    }

    @Override
    public void phoneLogin(int type, String phone, String sms_code) {
        Pair<Boolean, String> resultPair = phoneAndCodeValidation(phone, sms_code);
        if (!resultPair.first) {
            loginView.loginFail(resultPair.second);
            return;
        }
        // The request sends sign and timeout from the last parsed code reply along with the phone
        // number and code.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).login(phone, sms_code, sign, timeout),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dealLoginResult(type, mContext, response);
                    }
                }, new ResponseErrorListener() {

                    @Override
                    public void onErrorResponse(Exception error) {
                        if (loginView != null) {
                            loginView.loginFail("网络异常" + error.getMessage());
                        }
                    }
                });
    }

    @Override
    public void thirdPartyLogin(int type, Activity activity) {
        // Each type starts a different helper. 1006 uses TaptapLogin, which returns a parameter
        // map; 1007 uses WeChatLoginManager and 1008 uses AliOneKeyLogin, which both return a
        // token. Any other type does nothing beyond the log line. A failure from any helper goes
        // to loginFail.
        FLogger.e("type :" + type);

        if (type == 1006) {
            TaptapLogin tapTapLogin = new TaptapLogin(activity);
            tapTapLogin.init();
            tapTapLogin.login(new TaptapLogin.onTapLoginInterface() {
                @Override
                public void onSuccess(HashMap<String, String> map) {
                    thirdPartyPost(type, map, "");
                }

                @Override
                public void onFailure(String message) {
                    loginView.loginFail(message);
                }
            });
        } else if (type == 1007) {

            // The callback is registered through init before login is called on the same instance
            // returned by getInstance.
            WeChatLoginManager.getInstance().init(activity, new WeChatLoginManager.WXLoginCallback() {
                @Override
                public void onSuccess(String token) {
                    thirdPartyPost(type, null, token);
                }

                @Override
                public void onError(String error) {
                    loginView.loginFail(error);
                }
            });
            WeChatLoginManager.getInstance().login();
        } else if (type == 1008) {
            // A new AliOneKeyLogin is created for each attempt, bound to the given activity.
            AliOneKeyLogin aliOneKeyLogin = new AliOneKeyLogin(activity);
            aliOneKeyLogin.login(new AliOneKeyLogin.AliLoginCallback() {
                @Override
                public void onSuccess(String token) {
                    thirdPartyPost(type, null, token);

                }

                @Override
                public void onError(String error) {
                    loginView.loginFail(error);
                }
            });

        }


    }

    /**
     * Posts the type as a string together with either the map and an empty token (type 1006) or a
     * null map and the token. The reply goes to dealLoginResult under the same type. For example,
     * type 1007 sends "1007", a null map and the token.
     */
    private void thirdPartyPost(int type, HashMap<String, String> map, String token) {

        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).thirdPartyLoginAuth(String.valueOf(type), map, token),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dealLoginResult(type, mContext, response);
                    }
                }, new ResponseErrorListener() {

                    @Override
                    public void onErrorResponse(Exception error) {
                        if (loginView != null) {
                            loginView.loginFail("网络异常" + error.getMessage());
                        }
                    }
                });
    }

    /**
     * Parses the SMS code reply. On success it stores code_sign and timeout and starts the view's
     * countdown, and a decrypt failure goes to loginFail. A reply missing either key only prints
     * the exception, so no countdown starts.
     */
    private void dealSendCode(String response) {
        if (TextUtils.isEmpty(response)) {
            if (loginView != null) {
                loginView.loginFail("网络异常, 短信发送失败");
                return;
            }
        }
        Pair<Boolean, String> resultPair = decryptResult(response);
        if (resultPair.first) {
            String result = resultPair.second;
            try {
                JSONObject json = new JSONObject(result);
                sign = json.getString("code_sign");
                timeout = json.getString("timeout");
                loginView.showCodeCountdown();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loginView.loginFail(resultPair.second);

        }
    }

    @Override
    public void start() {
        // Uses the application context from SdkCenterManger rather than the view's context for
        // every request and for saving data.
        mContext = SdkCenterManger.getInstance().getApplication();
    }

    /**
     * Empty responses, a missing session, data without user_id and server errors all reach
     * loginFail. Success goes to the no-argument callBackLoginResult, unlike
     * PhoneLoginAuthPresenter.
     */
    public boolean dealLoginResult(int type, Context context, String response) {
        if (TextUtils.isEmpty(response)) {
            loginView.loginFail("异常");
            return false;
        }
        Pair<Boolean, String> resultPair = decryptResult(response);

        if (resultPair.first) {
            String data = resultPair.second;
            // 保存数据
            ApiClient.getInstance(context).saveData(type, data);
            // saveData runs before the session check, so reply data is stored even when the view
            // is then told of a parse failure.
            if (CallbackResultService.mSession == null) {
                loginView.loginFail("解析异常");
                return false;
            }
            try {
                JSONObject result = new JSONObject(data);
                // A missing user_id makes get throw JSONException, which is handled below with the
                // same failure message as a missing session.
                String user_id = (String) result.get("user_id");
                // The phoneLoginAuth flag is cleared on each successful login here, as it is in
                // PhoneLoginAuthPresenter.
                SpUtils.setBooleanValue(context, "phoneLoginAuth", false);
                // 上报账号
                ApiClient.getInstance(context).userRegLog(user_id, 3);
                Logger.d("自动登录成功");

                callBackLoginResult();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                loginView.loginFail("解析异常");
                return false;
            }
        } else {
            loginView.loginFail(resultPair.second);
            return false;
        }
    }
}
