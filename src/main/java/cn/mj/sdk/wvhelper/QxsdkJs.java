/*
 * Exposes session data and account actions to the JavaScript of a CommonWebviewActivity page.
 * getUserInfo serializes the static session held by CallbackResultService into nested JSON. The
 * Update methods write changes back to that same session and then hand it to UserManager, so later
 * reads by the page see the new values. showloginView asks for confirmation before it leaves the
 * page and broadcasts an account-change action.
 */
package cn.mj.sdk.wvhelper;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.CommonWebviewActivity;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.ui.dialog.BaseHintDialog;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.PhoneInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QxsdkJs {
	private CommonWebviewActivity mContext;

	public QxsdkJs(CommonWebviewActivity context) {
		mContext = context;
	}

	public void copy() {
	}

	@JavascriptInterface
	public String getUserInfo() {
		JSONObject json = null;
		// Stays empty if a JSONException is thrown, so the page then receives an empty string
		// rather than "{}".
		String result = "";
		try {
			ApiClient client = ApiClient.getInstance(mContext);
			json = new JSONObject();
			JSONObject userInfo = new JSONObject();
			JSONObject jsonChannel = new JSONObject();
			JSONObject extFooter = new JSONObject();

			// Only session fields go into user_info; unlike the other bridges, no version fields
			// and no init_info block are added.
			if(CallbackResultService.mSession!=null){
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
			}

			Logger.d(jsonChannel.toString());
			// The channel and footer objects are passed to ApiClient before nesting, so anything
			// it adds reaches the page.
			client.getWebviewCommonsdkParms(jsonChannel);
			client.getCommonsdkParms(extFooter);


			json.put("user_info", userInfo);
			json.put("fuse_channel_info", jsonChannel);
			json.put("ext_footer", extFooter);

			result = json.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d("android to js func userInfo ===" + result);
		return result;
	}

	@JavascriptInterface
	public void showloginView() {
		final BaseHintDialog dialog = new BaseHintDialog(mContext);
		dialog.setTitle("切换账号提示");
		dialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏");
		dialog.showBottomAction();
		dialog.setBottomActionClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismiss first, then leave the web page, then broadcast cn.game.change.user so
				// the game can switch accounts.
				dialog.dismiss();
				mContext.goBack();
				// 退出用户，通知游戏切换账号
				Intent intent = new Intent();
				intent.setAction("cn.game.change.user");
				mContext.sendBroadcast(intent);
	        }
		});
		dialog.show();
	}

	@JavascriptInterface
	public void UpdatePassword(String pwd) {
		Session session = CallbackResultService.mSession;
		// The session is changed in memory first, then converted to UserInfo and passed to
		// UserManager.saveUser, so the stored copy matches the session.
		session.password = pwd;
		UserInfo userInfo = session.toUserInfo();
		UserManager.getInstance().saveUser(userInfo, mContext);
	}

	@JavascriptInterface
	public void UpdateMobile(String mobile) {
		Session session = CallbackResultService.mSession;
		// The literal string "false" from the page clears the mobile to an empty string; any other
		// value is stored as given.
		if(mobile.equals("false")){
			session.mobile = "";
		}else{
			session.mobile = mobile;
		}
		UserInfo userInfo = session.toUserInfo();
		UserManager.getInstance().saveUser(userInfo, mContext);
	}

	/**
	 * 更新实名认证状态
	 *
	 * @param realNameStatus
	 */
	@JavascriptInterface
	public void updaterealNameStatus(int realNameStatus) {
		// Only the in-memory session is updated here; nothing is passed to UserManager.
		CallbackResultService.mSession.realNameStatus = realNameStatus;
	}

	/**
	 * 通知设置开关
	 *
	 * @param open
	 */
	@JavascriptInterface
	public void updateNotice(boolean open) {
		// Passes the flag straight through to PhoneInfoUtil.
		if (open) {
			PhoneInfoUtil.setNoticeState(mContext, true);
		} else {
			PhoneInfoUtil.setNoticeState(mContext, false);
		}
	}

	@JavascriptInterface
	public void Services() {
		// Applies the same rule as the other bridges: the help dialog opens only when the URL
		// splits into at least two parts on underscores, and no message is shown otherwise.
		String helpUrl = CallbackResultService.initResult.getHelpUrl();
		String[] helpUrlArray = helpUrl.split("_");
		try {
			// 只有返回了完整的地址才打开帮助对话框
			if (helpUrlArray.length > 1) {
				new HelpDialog(mContext).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "异常", Toast.LENGTH_SHORT).show();
		}
	}
}
