/*
 * Runs the phone binding requests. It validates input, posts send-code and bind requests through
 * HttpRequestManager with URLs from ApiClient, and unpacks replies with decryptResult from
 * BaseAccountPresenter. A successful send-code reply stores code_sign and timeout, and the bind
 * request sends them back, so getCode should succeed before bindPhone. A bind reply that contains
 * phone writes the number into the shared session and reports the login result. start() sets the
 * context ApiClient is built from, so it must run before either request.
 */
package cn.mj.sdk.ui.account.other.bind;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.ui.account.BaseAccountPresenter;

import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhonePresenter extends BaseAccountPresenter implements BindPhoneContract.Presenter {

    private BindPhoneContract.View loginView;
    private Context mContext;

    /**
     * Filled by a successful send-code reply; until then both are null, and a bind request sends
     * them as null.
     */
    protected String sign;
    protected String timeout;


    public BindPhonePresenter(BindPhoneContract.View loginView) {
        super(loginView);
        this.loginView = loginView;
        // Registering with the view here gives BindPhoneFragment its mPresenter as soon as
        // onAttach constructs this presenter.
        loginView.setPresenter(this);
    }

    @Override
    public void start() {
        mContext = SdkCenterManger.getInstance().getApplication();
    }

    @Override
    public void getCode(int type, String phoneNumber) {
        // phoneValidation returns a flag and a message; on failure the message goes to the view
        // and no request is sent.
        Pair<Boolean, String> valid = phoneValidation(phoneNumber);
        if (!valid.first) {
           loginView.fail(valid.second);
            return;
        }

        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).sendCode(type, phoneNumber), null, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                dealSendCode(response);
            }
        }, new ResponseErrorListener() {

            @Override
            public void onErrorResponse(Exception e) {
                if (loginView != null) {
                    loginView.fail(e.getMessage());
                }
            }
        });
    }

    private void dealSendCode(String response) {
        // An empty send-code reply is reported as a network failure.
        if (TextUtils.isEmpty(response) && loginView != null) {
            if (loginView != null) {
                loginView.fail("网络异常, 短信发送失败");
            }
            return;
        }
        // decryptResult yields a flag and text: on failure the text is an error for the view, on
        // success the decrypted JSON parsed below.
        Pair<Boolean, String> result = decryptResult(response);

        if (!result.first) {
            if (loginView != null) {
                loginView.fail(result.second);
            }
            return;
        }
        String responseMessage = result.second;

        try {
            JSONObject resultJson = new JSONObject(responseMessage);
            sign = resultJson.getString("code_sign");
            // If either key is missing, the JSONException is only printed and no view callback
            // runs.
            timeout = resultJson.getString("timeout");
            loginView.showCodeCountdown();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindPhone(String phoneNumber, String code) {

        Pair<Boolean, String> valid = phoneAndCodeValidation(phoneNumber, code);
        if (!valid.first) {
            if (loginView != null) {
                loginView.fail(valid.second);
            }
            return;
        }


        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).bindPhone(phoneNumber, code, sign, timeout), null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The bind reply goes straight to decryption, without the empty-reply
                        // check used for send-code.
                        Pair<Boolean, String> result = decryptResult(response);

                        if (!result.first) {
                            if (loginView != null) {
                                loginView.fail(result.second);
                            }
                            return;
                        }
                        String responseMessage = result.second;
                        try {
                            JSONObject resultJson = new JSONObject(responseMessage);
                            // Only a reply with a phone key counts as success; any other decrypted
                            // reply triggers no view callback.
                            if (resultJson.has("phone")) {
                                CallbackResultService.mSession.mobile = resultJson.getString("phone");
                                // fail() is reused to show the success message before
                                // completeBindPhone dismisses loading and the login result is
                                // reported with both flags false.
                                loginView.fail("手机绑定成功");
                                loginView.completeBindPhone();
                                callBackLoginResult(false,false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ResponseErrorListener() {

                    @Override
                    public void onErrorResponse(Exception e) {
                        // Transport errors pass the exception message straight to the view.
                        if (loginView != null) {
                            loginView.fail(e.getMessage());
                        }
                    }
                });


    }
}
