/*
 * Bridges a web page's JavaScript to the SDK: it reports user, session and role data as JSON,
 * updates session state, and hands actions to a Handler supplied by the caller. Actions that the
 * host must carry out, such as logout, phone calls, login success and closing, are posted as
 * messages whose what codes are the HANDLER_ constants, with any argument placed in obj; when the
 * handler is null they are dropped. Session changes go to the static session in
 * CallbackResultService, and password and mobile changes are also saved through UserManager. Help,
 * third-party launches and external links are started directly from the activity.
 */
package cn.mj.sdk.wvhelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.PhoneInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkJs {

	/**
	 * These are the message what codes the handler receives; obj carries the phone number for
	 * HANDLER_GO_CONTACT and the raw login data for HANDLER_LOGIN_SUCCESS.
	 */
	public static final int HANDLER_GO_LOGOUT = 2;
	public static final int HANDLER_GO_CONTACT = 3;
	public static final int HANDLER_LOGIN_SUCCESS = 4;
	public static final int HANDLER_CLOSE = 5;
	Activity activity;
	Handler handler;

	public SdkJs(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void copy() {
	}

	@JavascriptInterface
	public String getUserInfo() {
		JSONObject json = null;
		// Stays empty when a JSONException is thrown, so the page then gets an empty string.
		String result = "";
		try {
			ApiClient client = ApiClient.getInstance(activity);
			json = new JSONObject();
			JSONObject userInfo = new JSONObject();
			JSONObject jsonChannel = new JSONObject();
			JSONObject extFooter = new JSONObject();
            JSONObject initInfo = new JSONObject();

            // The version fields in the footer are added only when a session exists.
            if (CallbackResultService.mSession != null) {
				userInfo.put("user_id", CallbackResultService.mSession.sessionId);
				userInfo.put("name", CallbackResultService.mSession.userName);
				userInfo.put("phone", CallbackResultService.mSession.mobile);
				userInfo.put("email", CallbackResultService.mSession.email);
				userInfo.put("password", CallbackResultService.mSession.password);
				userInfo.put("charge_limit", CallbackResultService.mSession.chargeLimit);
				userInfo.put("real_name_status", CallbackResultService.mSession.realNameStatus);
				userInfo.put("login_real_name_cfg", CallbackResultService.mSession.loginRealNameCfg);
				userInfo.put("charge_limit_view_cfg", CallbackResultService.mSession.chargeLimitViewCfg);
				userInfo.put("age", CallbackResultService.mSession.age);
                extFooter.put("game_version", PhoneInfoUtil.getPhoneSystem());
                extFooter.put("platform_version", Constants.SDK_VERSION);
			}
			client.getWebviewCommonsdkParms(jsonChannel);
			client.getCommonsdkParms(extFooter);
			// game_id is put after the ApiClient calls, so ApiClient.gameId replaces any game_id
			// those calls may have set in either object.
			jsonChannel.put("game_id", ApiClient.gameId);
			extFooter.put("game_id", ApiClient.gameId);

            if (CallbackResultService.initResult != null) {
                initInfo.put("hongbao", CallbackResultService.initResult.getHongbao());
            }


            json.put("user_info", userInfo);
            json.put("fuse_channel_info", jsonChannel);
            json.put("ext_footer", extFooter);
            json.put("init_info", initInfo);

            result = json.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d("android to js func userInfo ===" + result);
		return result;
	}

	@JavascriptInterface
	public String getRoleInfo() {
		try {
			// Role data comes from SdkCenterManger; a JSONException while building it yields "{}".
			String result = SdkCenterManger.getInstance().roleData.buildJsonStr();
			Logger.d("android to js func role ===" + result);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return "{}";
		}
	}

	/**
	 * 切换账号
	 */
	@JavascriptInterface
	public void showloginView() {

		// No logout happens here; the handler's owner receives HANDLER_GO_LOGOUT and acts on it.
		if (handler != null)
			handler.sendEmptyMessage(HANDLER_GO_LOGOUT);
	}

	@JavascriptInterface
	public void UpdatePassword(String pwd) {
		Session session = CallbackResultService.mSession;
		session.password = pwd;
		UserInfo userInfo = session.toUserInfo();
		UserManager.getInstance().saveUser(userInfo, activity);
	}

	@JavascriptInterface
	public void UpdateMobile(String mobile) {

		Session session = CallbackResultService.mSession;
		// "false" clears the mobile to an empty string; because the comparison starts from the
		// literal, a null argument takes the else branch and stores null.
		if ("false".equals(mobile)) {
			session.mobile = "";
		} else {
			session.mobile = mobile;
		}
		UserInfo userInfo = session.toUserInfo();
		UserManager.getInstance().saveUser(userInfo, activity);
	}

	/**
	 * 更新实名认证状态
	 *
	 * @param realNameStatus
	 */
	@JavascriptInterface
	public void updaterealNameStatus(int realNameStatus) {
		Logger.d("updaterealNameStatus:===================realNameStatus==" + realNameStatus);
		// Skipped when there is no session, so the call then does nothing apart from the log line.
		if (CallbackResultService.mSession != null)
			CallbackResultService.mSession.realNameStatus = realNameStatus;
	}

	@JavascriptInterface
	public void updaterealName(String data) {
		Logger.d("updaterealNameStatus:=================data===="+data);
		// Expects an object with integer real_name_status and age fields, for example
		// {"real_name_status":1,"age":20}.
		if(TextUtils.isEmpty(data)) return;
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (CallbackResultService.mSession != null){
				// getInt throws if either key is missing or not numeric; the catch below then logs
				// the error and the callback is skipped. Without a session the fields are skipped,
				// but the callback still gets the raw string.
				CallbackResultService.mSession.realNameStatus = jsonObject.getInt("real_name_status");
				CallbackResultService.mSession.age = jsonObject.getInt("age");
			}
			if(CallbackResultService.commonCallBack!=null){
				CallbackResultService.commonCallBack.realNameOnFinish(data);
			}

		}catch(Exception err){
			Log.e("naf_sdk","updaterealName err"+err.getMessage());
		}
	}
	/**
	 * 更新领取关注礼包的状态
	 *
	 * @param attention_have_prize_status
	 */
	@JavascriptInterface
	public void updateAttentionHavePrizeStatus(int attention_have_prize_status) {
		// Only the in-memory session is changed; nothing is saved.
		CallbackResultService.mSession.attentionHavePrizeStatus = attention_have_prize_status;
	}

	/**
	 * 通知设置开关
	 *
	 * @param open
	 */
	@JavascriptInterface
	public void updateNotice(boolean open) {
		if (open) {
			PhoneInfoUtil.setNoticeState(activity, true);
		} else {
			PhoneInfoUtil.setNoticeState(activity, false);
		}
	}

	@JavascriptInterface
	public void Services() {
		Log.d("naf_sdk","Services");
		// Unlike the other bridges, each failure here shows a toast: no init result, or a help URL
		// that does not split into at least two parts on underscores.
		if(CallbackResultService.initResult==null) {
			Toast.makeText(activity, "获取客服信息失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		String helpUrl = CallbackResultService.initResult.getHelpUrl();
		String[] helpUrlArray = helpUrl.split("_");
		try {
			// 只有返回了完整的地址才打开帮助对话框
			if (helpUrlArray.length > 1) {
				new HelpDialog(activity).show();
			} else {
				Toast.makeText(activity, "获取客服信息异常!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "异常", Toast.LENGTH_SHORT).show();
		}
	}

	@JavascriptInterface
	public void PhoneCallTask(String number) {
		// The number travels in obj under HANDLER_GO_CONTACT; placing the call is left to the
		// handler's owner.
		Message msg = Message.obtain();
		msg.obj = number;
		msg.what = HANDLER_GO_CONTACT;// 请求打电话
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void openThird(String packageName, String action) {

		// The launch intent serves only to find the app's launcher component; a null result means
		// the package has no launcher entry, so nothing is started.
		Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		// 未安装该应用时没有启动入口
		if (launchIntent == null) {
			return;
		}
		// A new intent carrying the action given by the page is aimed at that component and opened
		// in a new task; a start failure is printed and swallowed.
		Intent intent = new Intent(action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(launchIntent.getComponent());
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void close() {
		Message msg = Message.obtain();
		msg.what = HANDLER_CLOSE;
		if (handler != null) {
			handler.sendMessage(msg);
		}

	}

	@JavascriptInterface
	public void loginSuccess(String data) {
		Message msg = Message.obtain();
		// The login data string is forwarded in obj without being parsed.
		msg.what = HANDLER_LOGIN_SUCCESS;
		msg.obj = data;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void openOutsideView(String url) {
		// Opens the URL in whichever app handles ACTION_VIEW for it; if none matches, the
		// exception is printed and nothing else happens.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
