/*
 * Checks a name and ID number, posts them to the real-name endpoint, and reports every result
 * through the view's fail(). The constructor registers this presenter with its view. start() must
 * run before submitRealName, because it supplies the context that ApiClient uses to build the URL.
 * On success it updates the shared session's realNameStatus and age, then calls the inherited
 * callBackLoginResult.
 */
package cn.mj.sdk.ui.account.other.realname;

import android.content.Context;
import android.util.Pair;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.ui.account.BaseAccountPresenter;
import cn.mj.sdk.util.Logger;

import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNamePresenter extends BaseAccountPresenter implements RealNameContract.Presenter {
    private RealNameContract.View loginView;
    protected String sign;
    private Context mContext;
    public RealNamePresenter(RealNameContract.View loginView) {
        super(loginView);
        this.loginView = loginView;
        this.loginView.setPresenter(this);
    }

    @Override
    public void submitRealName(int realNameType, String realName, String idNumber) {
        // The inherited validator returns a Pair: false with a message rejects the input before
        // any network call.
        Pair<Boolean, String> validationPair = realNameAndIdNumberValidation(realName, idNumber);
        if (!validationPair.first) {
            if (loginView != null) {
                loginView.fail(validationPair.second);
            }
            return;
        }
        if (CallbackResultService.mSession == null) {
            if (loginView != null) {
                loginView.fail("还未登录...");
            }
            return;
        }
        // The session id and the form values go into the URL; the POST below sends null as its
        // request data.
        String url = ApiClient.getInstance(mContext).addRealName(realNameType,
                CallbackResultService.mSession.sessionId, realName, idNumber, "0");
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, url, null, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The decrypted body arrives as a Pair; on failure its second value is shown after
                // the verification-failed prefix.
                Pair<Boolean, String> decryptResultPair = decryptResult(response);
                if (!decryptResultPair.first) {
                    loginView.fail(String.format(Locale.CHINA, "实名验证失败:%s", decryptResultPair.second));
                    return;
                }
                String decrypt = decryptResultPair.second;
                try {
                    JSONObject jsonObject = new JSONObject(decrypt);
                    // A missing real_name_status key throws JSONException, which is only printed,
                    // and the view gets no message.
                    String realStatus = jsonObject.getString("real_name_status");
                    Logger.d("real name status: " + jsonObject.toString());
                    // Only the string "1" counts as verified; age is overwritten only when the
                    // response carries it.
                    if ("1".equals(realStatus)) {
                        CallbackResultService.mSession.realNameStatus = 1;
                        if (jsonObject.has("age")) {
                            CallbackResultService.mSession.age = jsonObject.getInt("age");
                        }
                        // Success is reported through fail() too, so the view closes its loading
                        // indicator and toasts the message.
                        loginView.fail("实名验证成功");
                        callBackLoginResult(false,true);
                    } else {
                        loginView.fail("实名验证失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // Network or server errors show the exception's own message.
                if (loginView != null) {
                    loginView.fail(e.getMessage());
                }
                Logger.d("real name Exception: " + e.getMessage());
            }
        });
    }



    @Override
    public void start() {
        // The application context from SdkCenterManger outlives any single fragment.
        mContext = SdkCenterManger.getInstance().getApplication();
    }
}
