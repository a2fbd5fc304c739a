/*
 * Exposes methods to the payment page's JavaScript so that it can read configuration, payment and
 * user data and finish the hosting PaymentActivity. The data comes from the PayInfo given at
 * construction and from the static session and init result held by CallbackResultService; every
 * getter returns a JSON string and falls back to "{}". openOther acts only after setUrl has stored
 * a URL, which it then opens in an external activity. The help entry and the install prompt show
 * dialogs tied to the same activity.
 */
package cn.mj.sdk.wvhelper;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.PaymentActivity;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.entry.PayInfo;
import cn.mj.sdk.ui.dialog.BaseHintDialog;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.util.PhoneInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面用的JS交互
 */
public class DaqianCutJS {
	private PaymentActivity activity;
	private PayInfo info;
	private String TAG = DaqianCutJS.class.getName();

	public DaqianCutJS(PaymentActivity activity, PayInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@JavascriptInterface
	public String getConfig() {
		JSONObject jsonObject  = new JSONObject();
		try {
			// The page is told there is no close control; hasClose is always false.
			jsonObject.put("hasClose",false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@JavascriptInterface
	public void PayConfirm() {
		// Confirming payment finishes the activity; close does the same but skips the call when
		// the activity is null.
		activity.finish();
	}

	@JavascriptInterface
	public void payClick() {
		Log.i(TAG,"payClick");
	}


	@JavascriptInterface
	public void anLog(String msg) {
		Log.i(TAG,"from js:"+msg);
	}


	/**
	 * Set through setUrl; while it is null or empty, openOther does nothing.
	 */
	private String failingUrl;
	@JavascriptInterface
	public void openOther() {

		if (TextUtils.isEmpty(failingUrl)) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
			// A failure to start, such as no activity matching the URL, is printed and swallowed.
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void Services() {
		if (CallbackResultService.initResult == null){
			return;
		}
		String helpUrl = CallbackResultService.initResult.getHelpUrl();
		// Splitting on underscores decides whether the help URL is complete: "a_b" gives two parts
		// and opens the dialog, while "ab" or an empty string gives one part and nothing is shown.
		String[] helpUrlArray = helpUrl.split("_");
		try {
			// 只有返回了完整的地址才打开帮助对话框
			if (helpUrlArray.length > 1) {
				new HelpDialog(activity).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "异常", Toast.LENGTH_SHORT).show();
		}
	}

	@JavascriptInterface
	public String getPInfo(){

		if(info!=null) {
		    // Returns the request info string exactly as PayInfo provides it, without parsing it.
		    return info.getRequestInfo();
		}
		return "{}";
	}

	@JavascriptInterface
	public String getUserInfo() {
		JSONObject json;
		try {
			ApiClient client = ApiClient.getInstance(activity);
			json = new JSONObject();
			JSONObject userInfo = new JSONObject();
			JSONObject jsonChannel = new JSONObject();
			JSONObject extFooter = new JSONObject();
            JSONObject initInfo = new JSONObject();

            // Without a session, user_info stays empty and the footer and channel get no
            // session-derived fields, but the rest of the payload is still built.
            if(CallbackResultService.mSession!=null){
				userInfo.put("user_id", CallbackResultService.mSession.sessionId);
				userInfo.put("name", CallbackResultService.mSession.userName);
				userInfo.put("phone", CallbackResultService.mSession.mobile);
				userInfo.put("email", CallbackResultService.mSession.email);
				userInfo.put("charge_limit", CallbackResultService.mSession.chargeLimit);
				userInfo.put("real_name_status", CallbackResultService.mSession.realNameStatus);
				userInfo.put("login_real_name_cfg", CallbackResultService.mSession.loginRealNameCfg);
				userInfo.put("charge_limit_view_cfg", CallbackResultService.mSession.chargeLimitViewCfg);
				userInfo.put("age", CallbackResultService.mSession.age);
                extFooter.put("game_version", PhoneInfoUtil.getPhoneSystem());
                extFooter.put("platform_version", Constants.SDK_VERSION);
				jsonChannel.put("game_id",CallbackResultService.mSession.pfGameId);
			}



			// The channel and footer objects are handed to ApiClient after the session fields are
			// set and before they are nested, so whatever those calls add ends up in the result.
			client.getWebviewCommonsdkParms(jsonChannel);
			client.getCommonsdkParms(extFooter);

			if(CallbackResultService.initResult!=null) {
                initInfo.put("hongbao", CallbackResultService.initResult.getHongbao());
            }
			json.put("user_info", userInfo);
			json.put("fuse_channel_info", jsonChannel);
			json.put("ext_footer", extFooter);
			json.put("init_info", initInfo);
            return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when a JSONException is thrown; the page then receives an empty object.
		return "{}";
	}

	@JavascriptInterface
	public void close() {
		if (activity != null)
			activity.finish();
	}

	/**
	 * The left button only dismisses the dialog; the right button opens a download page in the
	 * browser and then dismisses it.
	 */
	void goDownloadAlipay(){
		final BaseHintDialog dialog = new BaseHintDialog(activity);
		dialog.setTitle("提示");
		dialog.setContent("未检测到支付宝客户端，请安装后重试。");
		dialog.showBottomAction();
		dialog.setBottomActionClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("https://d.alipay.com");
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void setUrl(String url) {
		this.failingUrl = url;
	}

}
