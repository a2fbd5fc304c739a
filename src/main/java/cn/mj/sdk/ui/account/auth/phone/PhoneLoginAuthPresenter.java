/*
 * Sends a phone login auth request and turns its reply into a login result. phoneLoginAuth posts
 * the phone number and app id through ApiClient. A reply goes to dealLoginOrRegisterResult and a
 * network error goes to the view's fail. start must run first, because it sets the application
 * context that both the request and the result handling use.
 */
package cn.mj.sdk.ui.account.auth.phone;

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

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginAuthPresenter extends BaseAccountPresenter implements PhoneLoginAuthContract.Presenter {

    private PhoneLoginAuthContract.View loginView;

    private Context mContext;

    protected String sign;

    public PhoneLoginAuthPresenter(PhoneLoginAuthContract.View loginView) {
        super(loginView);
        this.loginView = loginView;
        loginView.setPresenter(this);
    }

    @Override
    public void phoneLoginAuth(String phone, String appId) {
        //根据手机号登录
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).phoneLoginAuth("2", phone, appId),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Type 2 is passed on to saveData together with the decrypted data.
                        dealLoginOrRegisterResult(2, mContext, response);
                        Logger.d("autoPhoneLogin response:" + response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        if (loginView != null) {
                            loginView.fail(error.getMessage());
                        }
                    }
                });
    }

    @Override
    public void start() {
        mContext = SdkCenterManger.getInstance().getApplication();
    }

    /**
     * Returns true only when the reply decrypts, a session exists after saving and the data holds
     * a string user_id. An empty reply or a missing session returns false without telling the
     * view. A decrypt failure passes its message to the view's fail, and a JSON error reports
     * failure code 1 through callBackLoginResultWithFail.
     */
    public boolean dealLoginOrRegisterResult(int type, Context context, String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        Pair<Boolean, String> resultPair = decryptResult(response);
        if (resultPair.first) {
            String data = resultPair.second;
            // 保存数据
            ApiClient.getInstance(context).saveData(type, data);
            // saveData runs before this check, so the data is stored even when no session exists
            // and false is returned.
            if (CallbackResultService.mSession == null) {
                return false;
            }
            try {
                JSONObject result = new JSONObject(data);
                // get throws JSONException when user_id is absent, which leads to the failure
                // callback in the catch below.
                String user_id = (String) result.get("user_id");
                // Clears the phoneLoginAuth flag before the account is reported and success is
                // signalled.
                SpUtils.setBooleanValue(context, "phoneLoginAuth", false);
                // 上报账号
                ApiClient.getInstance(context).userRegLog(user_id, 3);
                // 回调成功
                callBackLoginResult(true,false);
                Logger.d("手机一键登录成功");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                callBackLoginResultWithFail(1, resultPair.second);
                return false;
            }
        } else {
            if (loginView != null) {
                loginView.fail(resultPair.second);
            }
            return false;
        }
    }
}
