/*
 * Presenter behind both phone registration screens. getCode validates the number, posts a
 * send-code request and keeps the code_sign and timeout from the decrypted reply. The register
 * methods validate their input and the agreement flag, then post those kept values along with the
 * phone and code. Replies pass through decryptResult, saveData and the session check before the
 * user id is logged and the login callback fires. thirdPartyLogin gets a map, code or token from
 * the Taptap, WeChat or Ali flow and posts it through thirdPartyPost to dealLoginResult.
 */
package cn.mj.sdk.ui.account.register.phone;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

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

public class PhoneRegisterPresenter extends BaseAccountPresenter implements
		PhoneRegisterContract.Presenter {

	private PhoneRegisterContract.View loginView;
	private Context mContext;
	/**
	 * Set only by a successful send-code reply and sent with each later registration; both stay
	 * null until then.
	 */
	protected String sign;
	protected String timeout;

	public PhoneRegisterPresenter(PhoneRegisterContract.View loginView) {
		super(loginView);
		this.loginView = loginView;
		// Registers itself with the view here, so the view holds this presenter as soon as
		// construction ends.
		loginView.setPresenter(this);
	}

	private void dealSendCode(String result) {
		if (TextUtils.isEmpty(result)) {
			if (loginView != null) {
				loginView.showToast("网络异常, 短信发送失败");
			}
			return;
		}
		// decryptResult yields a success flag plus either the decrypted payload or an error
		// message, which is shown as is.
		Pair<Boolean, String> decodeResult = decryptResult(result);
		if (decodeResult.first) {
			String data = decodeResult.second;
			try {
				JSONObject jsonData = new JSONObject(data);
				sign = jsonData.getString("code_sign");
				timeout = jsonData.getString("timeout");
				// The countdown starts only after both keys parse; a reply missing either key
				// throws JSONException, which leaves the button unchanged and only prints a stack
				// trace.
				loginView.showCodeCountdown();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			loginView.showToast(decodeResult.second);
		}
	}

	/**
	 * Returns false after telling the user to tick the agreement box; callers stop at that point.
	 */
	private boolean acceptAgreementValidation(boolean acceptAgreement) {
		if (!acceptAgreement) {
			loginView.showToast("请勾选<网络服务协议及隐私政策>");
			return false;
		}
		return true;
	}

	@Override
	public void getCode(int type, String phone) {
		// An invalid number never reaches the network; the validator's message is shown instead.
		Pair<Boolean, String> validation = phoneValidation(phone);
		if (!validation.first) {
			if(loginView != null) {
				loginView.showToast(validation.second);
			}
			return;
		}

		// Replies go to dealSendCode; transport failures show the exception message.
		HttpRequestManager.getInstance().submitStringHttpRequest(
				HttpRequestManager.EMETHOD.POST,
				ApiClient.getInstance(mContext).sendCode(type,phone),
				null, new ResponseListener<String>() {
					@Override
					public void onResponse(String result) {
						dealSendCode(result);
					}
				}, new ResponseErrorListener() {
					@Override
					public void onErrorResponse(Exception e) {
						if (loginView != null) {
							loginView.showToast(e.getMessage());
						}
					}
				});
	}

	@Override
	public void phoneRegister(final int type, String phone, String code, boolean acceptAgreement) {
		// Checks run in order, first phone and code, then the agreement flag, so at most one toast
		// is shown per attempt.
		Pair<Boolean, String> validation = phoneAndCodeValidation(phone, code);
		if (!validation.first) {
			if(loginView != null) {
				loginView.showToast(validation.second);
			}
			return;
		}
		if (!acceptAgreementValidation(acceptAgreement)) {
			return;
		}
		HttpRequestManager.getInstance().submitStringHttpRequest(
				HttpRequestManager.EMETHOD.POST,
				ApiClient.getInstance(mContext).register(phone, code, sign, timeout),
				null, new ResponseListener<String>() {
					@Override
					public void onResponse(String result) {
						dealLoginOrRegisterResult(type, mContext, result);
					}
				}, new ResponseErrorListener() {
					@Override
					public void onErrorResponse(Exception e) {
						if (loginView != null) {
							loginView.showToast(e.getMessage());
						}
					}
				});
	}

	@Override
	public void phoneRealNameRegister(final int type, String phone, String code, String realName, String idNumber, boolean acceptAgreement) {
		Pair<Boolean, String> validation = phoneAndCodeValidation(phone, code);
		if (!validation.first) {
			if(loginView != null) {
				loginView.showToast(validation.second);
			}
			return;
		}

		// The name and ID checks run only after the phone and code pass.
		Pair<Boolean, String> realNameValidation = realNameAndIdNumberValidation(realName,idNumber);
		if(!realNameValidation.first){
			if(loginView != null) {
				loginView.showToast(realNameValidation.second);
			}
			return;
		}

		if (!acceptAgreementValidation(acceptAgreement)) {
			return;
		}
		HttpRequestManager.getInstance().submitStringHttpRequest(
				HttpRequestManager.EMETHOD.POST,
				ApiClient.getInstance(mContext).registerRealName(phone, code, sign, timeout,realName,idNumber),
				null, new ResponseListener<String>() {
					@Override
					public void onResponse(String result) {
						dealLoginOrRegisterResult(type, mContext, result);
					}
				}, new ResponseErrorListener() {
					@Override
					public void onErrorResponse(Exception e) {
						if (loginView != null) {
							loginView.showToast(e.getMessage());
						}
					}
				});
	}

	@Override
	public void start() {
		// Every ApiClient call in this class reads mContext, so a request made before start passes
		// null.
		mContext = SdkCenterManger.getInstance().getApplication();
	}

	public boolean dealLoginOrRegisterResult(int type, Context context, String result) {
		// An empty reply returns false without any toast.
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		Pair<Boolean, String> decodeData = decryptResult(result);
		if (decodeData.first) {
			try {
				String data = decodeData.second;
				// saveData runs before the session check, so it receives the type and data even
				// when no session results; with mSession still null the method returns false
				// silently.
				ApiClient.getInstance(context).saveData(type, data);
				if (CallbackResultService.mSession == null) {
					return false;
				}
				JSONObject jsonData = new JSONObject(data);
				String userId = (String) jsonData.get("user_id");
				// On success the phoneLoginAuth preference is cleared, the view's
				// showScreenShotSucc runs (the real-name screen captures the screen, the plain
				// screen does nothing), the registration is logged with kind 2 and the login
				// result is reported.
				SpUtils.setBooleanValue(context, "phoneLoginAuth", false);
				loginView.showScreenShotSucc();
				ApiClient.getInstance(context).userRegLog(userId, 2);
				callBackLoginResult(true,false);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply without user_id ends up here; the decrypted data is appended to the
				// failure toast.
				loginView.showToast("手机注册失败：" + decodeData.second);
			}
		} else {
			if(loginView != null) {
				loginView.showToast(decodeData.second);
			}
		}

		return false;
	}

	@Override
	public void thirdPartyLogin(final int loginType, final Activity activity) {
		FLogger.e("type :" + loginType);
		// Codes other than 1006, 1007 and 1008 do nothing.
		if (loginType == 1006) {
			TaptapLogin taptapLogin = new TaptapLogin(activity);
			taptapLogin.init();
			taptapLogin.login(new TaptapLogin.onTapLoginInterface() {
				@Override
				public void onSuccess(HashMap<String, String> map) {
					// Taptap sends its field map with an empty code; the other two flows send no
					// map and pass their code or token as code.
					thirdPartyPost(loginType, map, "");
				}
				@Override
				public void onFailure(String message) {
					loginView.showToast(message);
				}
			});
		} else if (loginType == 1007) {
			// init registers the callback before login starts the flow, so these two calls must
			// stay in this order.
			WeChatLoginManager.getInstance().init(activity, new WeChatLoginManager.WXLoginCallback() {
				@Override
				public void onSuccess(String code) {
					thirdPartyPost(loginType, null, code);
				}

				@Override
				public void onError(String message) {
					loginView.showToast(message);
				}
			});
			WeChatLoginManager.getInstance().login();
		} else if (loginType == 1008) {
			new AliOneKeyLogin(activity).login(new AliOneKeyLogin.AliLoginCallback() {
				@Override
				public void onSuccess(String token) {
					thirdPartyPost(loginType, null, token);
				}

				@Override
				public void onError(String message) {
					loginView.showToast(message);
				}
			});
		}
	}

	private void thirdPartyPost(final int loginType, HashMap<String, String> map, String code) {
		HttpRequestManager.getInstance().submitStringHttpRequest(
				HttpRequestManager.EMETHOD.POST,
				ApiClient.getInstance(mContext).thirdPartyLoginAuth(String.valueOf(loginType), map, code),
				null, new ResponseListener<String>() {
					@Override
					public void onResponse(String result) {
						dealLoginResult(loginType,mContext,result);
					}
				}, new ResponseErrorListener() {
					@Override
					public void onErrorResponse(Exception e) {
						if (loginView != null) {
							loginView.showToast("网络异常" + e.getMessage());
						}
					}
				});
	}

	/**
	 * Unlike dealLoginOrRegisterResult, empty replies and missing sessions show a toast, the log
	 * kind is 3, and callBackLoginResult takes no arguments.
	 */
	public boolean dealLoginResult(int type, Context context, String result){
		if(TextUtils.isEmpty(result)){
			loginView.showToast("异常");
			return false;
		}
		Pair<Boolean, String> decodeData = decryptResult(result);
		if (decodeData.first) {
			try {
				String data = decodeData.second;
				ApiClient.getInstance(context).saveData(type,data);
				if(CallbackResultService.mSession == null){
					loginView.showToast("解析异常");
					return false;
				}
				JSONObject jsonData = new JSONObject(data);
				String userId = (String) jsonData.get("user_id");
				SpUtils.setBooleanValue(context, "phoneLoginAuth", false);
				ApiClient.getInstance(context).userRegLog(userId, 3);
				Logger.d("自动登录成功");
				callBackLoginResult();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Returns true once decryption succeeds and a session exists, even if reading user_id
			// then throws; only an empty reply, a failed decryption or a missing session returns
			// false.
			return true;
		}
		loginView.showToast(decodeData.second);
		return false;
	}
}
