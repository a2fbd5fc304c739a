/*
 * Base class for channel adapters. A subclass supplies the channel-specific init, login, logout,
 * pay, role-data, exit and Application hooks, and inherits empty defaults for float view,
 * real-name and lifecycle callbacks. It also offers helpers that post to server URLs built from
 * PolymerUrls and PolymerParams: login-parameter lookup, order status queries, pushed-order
 * checks, monitor log upload and a blocking post. Most helpers answer through a BaseListener
 * string, using "" when the reply has no usable data, while checkAndCollectPay and checkPush stay
 * silent on failure.
 */
package fusion.mj.communal.primary;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import fusion.mj.communal.bean.BaseOrderId;
import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.bean.IOrder;
import fusion.mj.communal.bean.IResponse;
import fusion.mj.communal.bean.LogStatus;
import fusion.mj.communal.bean.OrderStatus;
import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.primary.listenercallbacks.payListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.GsonUtil;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ConstantConditions")
public abstract class PolymerChannelSdkInner implements CommonInterface, ActivityCallback {

	protected static String TAG = "f_sdk";

	protected abstract void initChannel(Activity activity, initListener listener);
	protected abstract void loginChannel(Activity activity, loginStateListener listener);
	protected abstract void logoutChannel(Activity activity, boolean isChangeAccount);
	protected abstract void payChannel(Activity activity, FusionPayParams params, payListener listener);
	protected abstract void submitChannelData(Activity activity, FusionUserExtraData data);
	/** Channel exit. **/
	protected abstract boolean exitChannel(Activity activity, dialogListener listener);
	/** The Application lifecycle. **/
	protected abstract void onCreate(Application application);
	/**
	 * The default ignores the URL; an override receives it.
	 */
	protected void onSetUrl(String url) {}

	/**
	 * These hooks are final, so subclasses cannot change them; of them, only channelLoginSuccess
	 * does anything, and that is a log line.
	 */
	protected final void channelInitSuccess(Map<String, String> params) {}
	protected final void channelInitFail(String message) {}
	protected final void channelLoginFail() {}
	protected final void channelLoginSuccess(Map<String, String> params) {

		// process of login successful
		FLogger.i(TAG, "渠道登录成功,开始验证...");
	}
	protected final void channelPaySuccess() {}
	protected final void channelPayFail() {}
	@Deprecated
	protected Map<String, String> getChannelInitSpecialParam() { return null; }
	/**
	 * The default null adds no channel-specific order fields.
	 */
	protected Map<String, String> getChannelOrderSpecialParam(FusionPayParams params) { return null; }

	/**
	 * checkPush sends this value as user_id, so without an override it sends null.
	 */
	public String getUser_id() { return null; }

	/**
	 * The whole params map is sent as one JSON string under "data". The listener receives d, or ""
	 * when the result, data or d is missing or empty, or the request fails.
	 */
	protected void getLoginParams(HashMap<String, String> params, final BaseListener baseListener) {
		String gsonString = GsonUtil.GsonToString(params);
		HashMap<String, String> map = new HashMap<>();
		map.put("data", gsonString);

		String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "user", "channel_loginParams");
		PolymerApiUtil.asyncPostNafCommonApi(getChannelName(), getChannelVersion(), url, map,
				new ResponseListener<BaseResultInfo>() {

					@Override
					public void onResponse(BaseResultInfo result) {
						if (baseListener == null) {
							return;
						}

						if (result != null && result.getData() != null && !TextUtils.isEmpty(result.getData().getD())) {
                            baseListener.onResult(result.getData().getD());
						} else {
                            baseListener.onResult("");
						}
					}

				}, new ResponseErrorListener() {

					@Override
					public void onErrorResponse(Exception exception) {
						logd("getLoginParams error:" + exception.getMessage());
						if (baseListener != null) {
							baseListener.onResult("");
						}
					}

				});
	}

	@Override
	public void checkRealNameInfo(Activity activity, CheckRealNameInfo checkRealNameInfo) {

	}

	/** The override this method and return your IOrder child class. **/
	protected Class<? extends IOrder> getOrderClass() {
		return BaseOrderId.class;
	}

	@Override
	public void showFloatView(Activity activity) {

	}

	@Override
	public void hideFloatView(Activity activity) {

	}

	@Override
	public String getGamePackageId() {
		// The package id comes from the PolymerParams singleton, not from the channel.
		return PolymerParams.getInstance().getPackageId();
	}

	@Override
	public void onGetRealNameInfo(Activity activity, RealNameCallback realNameCallback) {

	}

	@Override
	public void uploadAccountTimes(Activity activity, long accountOnlineTime) {

	}

	@Override
	public void onResume(Activity activity) {
	}

	protected void onCreate(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
		
	}

	/**
	 * checkAndCollectPay and checkPush append their own query strings to this base.
	 */
	protected final String getBaseUrl() {
		return PolymerUrls.getInstance().getBaseUrl(PolymerUrls.TYPE_RHA).toString();
	}

	private String moduleName;
	@Override
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public String getModuleName() {
		return this.moduleName;
	}

	/**
	 * The channel name serves as the log tag, and a null message logs "null object" instead of
	 * throwing.
	 */
	protected final void logd(Object message) {
		if (message == null) {
			Log.d(getChannelName(), "null object");
			return;
		}
		Log.d(getChannelName(), message.toString());
	}

	/** Upload monitoring data to business. **/
	protected void uploadMonitorLog(Map<String, String> params) {
		Log.e("naf_sdk", "uploadMonitorLog");
		String url = null;

		// The fallback endpoint is stored as Base64 characters and decoded on every call, though
		// it is used only when PolymerParams has no rh URL.
		byte[] defaultUrlBytes = Base64.decode(new String(new char[]{
				'a', 'H', 'R', '0', 'c', 'H', 'M', '6', 'L', 'y', '9',
				'y', 'a', 'C', '1', 'h', 'c', 'G', 'k', 'u', 'e', 'H',
				'c', '4', 'O', 'D', 'g', 'u', 'b', 'm', 'V', '0', 'L',
				'z', '9', 'j', 'd', 'D', '1', '0', 'Z', 'l', '9', 's',
				'b', '2', 'c', 'm', 'Y', 'W', 'M', '9', 'b', 'G', '9',
				'h', 'Z', 'G', 'l', 'u', 'Z', '1', '9', '0', 'Z', 'l',
				'9', 's', 'b', '2', 'c', '=', '\n'
		}), Base64.DEFAULT);

		// A non-empty rh URL takes precedence and is combined with "tf_log" and "loading_tf_log"
		// to form the target.
		String rhUrl = PolymerParams.getInstance().getRhUrl();

		if (!TextUtils.isEmpty(rhUrl)) {
			url = PolymerUrls.getInstance().getUrl(rhUrl, "tf_log", "loading_tf_log");
		} else {
			url = new String(defaultUrlBytes);
		}

		// Both the response and any error are ignored.
		PolymerApiUtil.asyncPostNafCommonApi(getChannelName(), getChannelVersion(), url, params, new ResponseListener<IResponse>() {

			@Override
			public void onResponse(IResponse result) {

			}

		}, new ResponseErrorListener() {

			@Override
			public void onErrorResponse(Exception exception) {

			}

		});
	}

	/** Get pay status. **/
	protected void checkOrderStatus(String orderId, final BaseListener baseListener) {
		String url = null;

		// The query is keyed by order id together with the game, platform game, package and
		// channel identifiers.
		Map<String, String> params = new HashMap<>();
		params.put("order_id", orderId);
		params.put("game_id", PolymerParams.getInstance().getGameId());
		params.put("pf_game_id", PolymerParams.getInstance().getPfGameId());
		params.put("package_id", getGamePackageId());
		params.put("channel", getChannelName());

		url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "order", "channel_order_query");

		PolymerApiUtil.asyncPostNafCommonApi(getChannelName(), getChannelVersion(), url, params, new ResponseListener<LogStatus>() {

			@Override
			public void onResponse(LogStatus result) {

				if (baseListener == null) {
					return;
				}

                // Unlike getLoginParams, only a null d falls back to ""; an empty d is passed
                // through unchanged.
                if (result != null && result.getData() != null && result.getData().getD() != null) {
                    baseListener.onResult(result.getData().getD());
				} else {
                    baseListener.onResult("");
				}
			}

		}, new ResponseErrorListener() {

			@Override
			public void onErrorResponse(Exception exception) {
				logd("checkOrderStatus error:" + exception.getMessage());
				if (baseListener != null) {
					baseListener.onResult("");
				}
			}

		});
	}

	/**
	 * Blocks the calling thread until the response arrives. params is copied into a new HashMap.
	 */
	protected String post(String url, Map<String, String> params) {
		return HttpRequestManager.getInstance().syncHttpRequest(
				HttpRequestManager.EMETHOD.POST, url, new HashMap<String, String>(params));
	}

	/** To get pay status. **/
	protected void checkAndCollectPay(String orderId, String cpOrderId, final BaseListener baseListener) {
		String url = null;

		Map<String, String> params = new HashMap<>();
		params.put("order_id", orderId);
		params.put("cp_order_id", cpOrderId);

		// The target is the base URL with ct=order and ac=check_h5 as query parameters.
		url = getBaseUrl() + "?ct=order&ac=check_h5";
		PolymerApiUtil.asyncPostNafCommonApi(getChannelName(), getChannelVersion(), url, params, new ResponseListener<OrderStatus>() {

			@Override
			public void onResponse(OrderStatus result) {
				logd(result != null ? result.toString() : "无法获取信息");
				// The listener hears only about a non-null reply, as the string of its buildJson;
				// a null reply or a request error is only logged.
				if (result != null) {
					if (baseListener == null) {
						return;
					}
                    baseListener.onResult(result.buildJson().toString());
				}
			}

		}, new ResponseErrorListener() {

			@Override
			public void onErrorResponse(Exception exception) {
				logd("checkAndCollectPay error:" + exception.getMessage());
			}

		});
	}

	/** If have the push callback to the cp. **/
	protected void checkPush(final BaseListener baseListener) {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", getUser_id());

		String url = null;

		url = getBaseUrl() + "?ct=order&ac=get_push_order";
		PolymerApiUtil.asyncPostNafCommonApi(getChannelName(), getChannelVersion(), url, params, new ResponseListener<BaseResultInfo>() {

			@Override
			public void onResponse(BaseResultInfo result) {
				logd(result != null ? result.toString() : "无法获取信息");
				// The listener gets d as it is, possibly null, when the reply and its data exist;
				// otherwise, and on request errors, it is not called.
				if (result != null && result.getData() != null) {
					if (baseListener == null)
						return;
					baseListener.onResult(result.getData().getD());
				}

			}

		}, new ResponseErrorListener() {

			@Override
			public void onErrorResponse(Exception exception) {
				logd("checkPush error:" + exception.getMessage());
			}

		});
	}

}
