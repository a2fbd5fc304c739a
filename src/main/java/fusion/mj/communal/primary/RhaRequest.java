/*
 * Wraps the SDK's server calls: fetching and caching the URL settings, initialisation, login
 * parameters and verification, order creation, building the signed payment page address,
 * ad-tracking data, order and push checks, and log upload. getUrlFuture loads the settings into
 * the shared PolymerUrls object, and the other methods build their request addresses from
 * PolymerUrls by type. Most requests go through asyncPostCommon, which adds the channel name and
 * version from the channel module and reports back through listener pairs. Results are passed to
 * ApiCallback or BaseListener, and several calls also write into shared static state: PolymerUrls,
 * PolymerParams or PolymerApiUtil.clientIp.
 */
package fusion.mj.communal.primary;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.bean.IOrder;
import fusion.mj.communal.bean.IResponse;
import fusion.mj.communal.bean.InitResult;
import fusion.mj.communal.bean.LogStatus;
import fusion.mj.communal.bean.OrderStatus;
import fusion.mj.communal.bean.ServerLoginResult;
import fusion.mj.communal.bean.UrlResult;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.primary.listenercallbacks.ApiCallback;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.encode.Encryption;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.AdReportUtil;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.GsonUtil;
import fusion.mj.communal.utils.various.HuaWeiAscribe;
import fusion.mj.communal.utils.various.NetWorkUtils;
import fusion.mj.communal.utils.various.PhoneInfo;
import fusion.mj.communal.utils.various.SharePreferencesUtil;
import fusion.mj.communal.utils.various.ThreadManager;
import fusion.mj.communal.utils.various.UIUtil;
import fusion.mj.means.module.ModuleFactory;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class RhaRequest {

    /**
     * Prefixes the tag with the SDK key so entries stored under different keys stay apart; with
     * key "abc", tag "cache_url" becomes "abc_cache_url".
     */
    private static String getCacheKey(String tag) {
        return FusionCommonSdk.getKey() + "_" + tag;
    }

    /**
     * Runs on the network executor and returns at once; callers wait on the Future for the
     * settings, which are null when no context is set or when both cache and network fail.
     */
    public static Future<UrlResult> getUrlFuture() {
        return ThreadManager.getInstance().networkIO().submit(new Callable<UrlResult>() {
            @Override
            public UrlResult call() {
                Context context = FusionCommonSdk.getInstance().getContext();
                if (context == null) return null;
                //先检查本地缓存有没有
                String cachedResult = SharePreferencesUtil.getString(context, getCacheKey("cache_url"));
                // The age check below compares this stored write time with the current clock in
                // milliseconds.
                long cacheTimestamp = SharePreferencesUtil.getLong(context, getCacheKey("cache_timestamp"));
                long now = System.currentTimeMillis();
                long duration = now - cacheTimestamp;
                UrlResult resultInfo = null;
                // 30 * 60 * 1000 = 1,800,000 ms, so a cached entry is reused for up to thirty
                // minutes. An empty cached string always goes to the network.
                if (duration < 30 * 60 * 1000 && !TextUtils.isEmpty(cachedResult)) {
                    try {
                        // Any exception from parsing or from the setters leaves resultInfo null,
                        // so a corrupt cache falls through to a network fetch instead of failing.
                        resultInfo = new Gson().fromJson(cachedResult.trim(), UrlResult.class);
                        // Code 0 marks the cached result as a success, so callers treat it the
                        // same as a fresh response.
                        resultInfo.setCode(0);
                        resultInfo.setMsg("从缓存获取");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the cache is stale, empty or unparsable; the stale text is still
                // read below for its "rha" address.
                if (resultInfo == null) {
                    //缓存无，从网上获取
                    String cachedRhaUrl = null;
                    try {
                        if (!TextUtils.isEmpty(cachedResult)) {
                            JSONObject result = new JSONObject(cachedResult);
                            cachedRhaUrl = result.optString("rha", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String rhUrl = null;
                    // Only a value starting with "http" is trusted as a base address; otherwise
                    // the configured PolymerParams address is used.
                    if (TextUtils.isEmpty(cachedRhaUrl) || !cachedRhaUrl.startsWith("http")) {
                        rhUrl = PolymerParams.getInstance().getRhUrl();
                    } else {
                        rhUrl = cachedRhaUrl;
                    }
                    String channel = FusionCommonSdk.getInstance().getChannelName();
                    String channelVersion = FusionCommonSdk.getInstance().getChannelVersion();
                    // If either channel field from FusionCommonSdk is empty, both are replaced
                    // from the channel module, so name and version always come from the same
                    // source.
                    if (TextUtils.isEmpty(channel) ||
                            TextUtils.isEmpty(channelVersion)) {
                        channel = ModuleFactory.getInstance().getChannelModule(context).getChannelName();
                        channelVersion = ModuleFactory.getInstance().getChannelModule(context).getChannelVersion();
                    }
                    Map<String, String> params = PolymerApiUtil.getHeadInfoWithoutPermission(context, channel, channelVersion);
                    String url = PolymerUrls.getInstance().getUrl(rhUrl, "api_url", "get_setting");
                    resultInfo = PolymerApiUtil.postNafApi(url, params, UrlResult.class);
                    if (resultInfo != null && resultInfo.getData() != null) {
                        SharePreferencesUtil.setString(context, getCacheKey("cache_url"), resultInfo.getData().getD());
                        // The write time is stored separately so the thirty-minute window restarts
                        // only after a successful fetch.
                        SharePreferencesUtil.setLong(context, getCacheKey("cache_timestamp"), System.currentTimeMillis());
                    }
                }
                if (resultInfo != null) {
                    String jsonStr = resultInfo.buildJson();
                    // Cached and fresh results both pass through here, so the shared URL table is
                    // always rebuilt from the result that is returned.
                    PolymerUrls.getInstance().init(jsonStr);
                    return resultInfo;
                }
                return null;
            }
        });
    }

    /**
     * 请求初始化接口
     */
    public static void getInitResult(final Activity activity, final ApiCallback<InitResult> callback) {
        // Without a network the method shows a toast, fails with -1 and sends no request.
        if (!NetWorkUtils.isNetworkAvailable(activity)) {
            UIUtil.toastShortOnMain(activity, "检测到无网络...");
            callback.onFailed(-1, "无网络");
            return;
        }
        // The client IP is fetched once per process, in the background and without waiting. The
        // init request below may therefore go out before clientIp is filled.
        if (TextUtils.isEmpty(PolymerApiUtil.clientIp)) {
            StringBuffer cityJSurl = PolymerUrls.getInstance().getBaseUrl(PolymerUrls.TYPE_IP_URL);
            // Falls back to a fixed public address when no IP-lookup base URL is configured.
            final String getIpUrl = TextUtils.isEmpty(cityJSurl.toString()) ? "https://pv.sohu.com/cityjson?ie=utf-8" : cityJSurl.toString();
            ThreadManager.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    PolymerApiUtil.clientIp = NetWorkUtils.getIPFromNet(activity, getIpUrl);
                }
            });
        }
        // The init request carries only the tracking parameters returned here; asyncPostCommon
        // adds the channel fields.
        final Map<String, String> params = HuaWeiAscribe.getTrackId(activity);
        String getSettingUrl = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "init", "");
        asyncPostCommon(getSettingUrl, params, new ResponseListener<InitResult>() {
            @Override
            public void onResponse(InitResult initResult) {
                // The null checks run before the code check. A failed response that has no data is
                // therefore reported as a parsing error, not as "初始化接口请求失败".
                if (initResult == null) {
                    callback.onFailed(-1, "服务端返回异常");
                    return;
                }
                if (initResult.getData() == null) {
                    callback.onFailed(-1, "解析数据异常");
                    return;
                }
                if (initResult.getData().getD() == null) {
                    callback.onFailed(-1, "解析数据D异常");
                    return;
                }
                if (initResult.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(initResult.getData().getD());
                        // A "pay_url" in the init data replaces the static PolymerUrls.PARPY_URL
                        // for the rest of the process. A malformed "d" is only logged, and init
                        // still succeeds.
                        if (jsonObject.has("pay_url")) {
                            PolymerUrls.PARPY_URL = jsonObject.getString("pay_url");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(initResult);
                    FLogger.e("" + initResult);
                } else {
                    UIUtil.toastShortOnMain(activity, "平台初始化失败,请检查网络重启再试");
                    FLogger.i("回调cp 初始化接口请求失败");
                    callback.onFailed(-1, "初始化接口请求失败");
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                callback.onFailed(-1, error.getMessage());
            }
        });
    }

    /**
     * 获取渠道登录参数，失败时回调空字符串
     */
    public static void getLoginParams(HashMap<String, String> params, final BaseListener listener) {
        // The caller's map is sent as one JSON string under the single form field "data".
        String paramStr = GsonUtil.GsonToString(params);
        final HashMap<String, String> reParams = new HashMap<>();
        reParams.put("data", paramStr);
        String getLoginParamUrl = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "user", "channel_loginParams");
        asyncPostCommon(getLoginParamUrl, reParams, new ResponseListener<BaseResultInfo>() {
            @Override
            public void onResponse(BaseResultInfo response) {
                // Every failure path, including a network error or an empty "d", reports an empty
                // string, so the listener cannot tell failure from an empty answer.
                if (listener != null) {
                    if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getD())) {
                        listener.onResult(response.getData().getD());
                    } else listener.onResult("");
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                if (listener != null) {
                    listener.onResult("");
                }
            }
        });
    }

    /**
     * 登录验证接口(请求返回为ServerLoginResult类型)
     */
    public static void loginVerify(Map<String, String> params, final ApiCallback<ServerLoginResult> callback) {
        // With null or empty parameters the method returns without calling the callback, so the
        // caller gets neither success nor failure.
        if (params == null || params.isEmpty()) {
            FLogger.e("参数为空,停止验证");
            return;
        }
        String paramStr = GsonUtil.GsonToString(params);
        final HashMap<String, String> reParams = new HashMap<>();
        reParams.put("data", paramStr);
        String getLoginParamUrl = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "user", "login");
        asyncPostCommon(getLoginParamUrl, reParams, new ResponseListener<ServerLoginResult>() {
            @Override
            public void onResponse(ServerLoginResult response) {
                FLogger.d("验证结果:" + response);
                // A non-zero code passes through with the server message, or "验证失败" when that
                // message is empty. Code 0 without a user id is still treated as a failure.
                if (response.getCode() != 0) {
                    callback.onFailed(response.getCode(), TextUtils.isEmpty(response.getMsg()) ? "验证失败" : response.getMsg());
                } else {
                    if (TextUtils.isEmpty(response.getUser_id())) {
                        FLogger.i("回调 cp 验证失败 uid is null");
                        callback.onFailed(-1, "验证失败  uid is null!");
                    } else {
                        callback.onSuccess(response);
                    }
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                // The network error detail is only logged; the callback always gets -1 and a fixed
                // message.
                Log.e("f_sdk", "onErrorResponse: " + error.getMessage());
                callback.onFailed(-1, "网络正在开小差，请稍后再试");
            }
        });
    }


    /**
     * Posts the order, parses the raw response into the caller-supplied IOrder class, and reports
     * code 0 as success and any other code as failure.
     */
    public static void makeOrder(FusionPayParams payParams, String user, Map<String, String> params, Class<? extends IOrder> orderClass, final ApiCallback<IOrder>
            callback) {
        Map<String, String> reqParams = new HashMap<>();
        // Caller-supplied extra fields are sent as a single JSON string under "ext".
        String ext = GsonUtil.GsonToString(params);
        reqParams.put("ext", ext);  //可由cp传递并添加到此网络参数中
        reqParams.put("user_id", user);
        reqParams.put("server_id", payParams.getServerId());
        reqParams.put("server_name", payParams.getServerName());
        reqParams.put("role_id", payParams.getRoleId());
        reqParams.put("role_name", payParams.getRoleName());
        // Numeric values become strings by concatenation; for example, a level of 5 is sent as
        // "5".
        reqParams.put("role_level", payParams.getRoleLevel() + "");
        //订单数据金额
        reqParams.put("amount", payParams.getTotalPrice() + "");
        reqParams.put("notify_url", payParams.getCallBackUrl());
        reqParams.put("callback_info", payParams.getExtension());
        reqParams.put("cp_product_id", payParams.getProductId());
        reqParams.put("cp_product_name", payParams.getProductName());
        reqParams.put("cp_product_desc", payParams.getProductDesc());
        reqParams.put("cp_order_id", payParams.getOrderId());
        StringBuffer apiBaseUrl = PolymerUrls.getInstance().getBaseUrl(PolymerUrls.TYPE_ORDER);
        String url;
        // An ORDER base URL, when configured, takes priority; otherwise the order goes to the RHA
        // base with the same "pay"/"make_order" route.
        if (apiBaseUrl == null || TextUtils.isEmpty(apiBaseUrl)) {
            url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "pay", "make_order");
        } else {
            url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_ORDER, "pay", "make_order");
        }
        PolymerApiUtil.asyncPostNafCommonApiResponseString(url, reqParams, new ResponseListener<String>() {
            @Override
            public void onResponse(String jsonResult) {
                // Parsing runs inside the try, so a body that does not match orderClass ends in
                // onFailed(-1, message) rather than an uncaught exception.
                try {
                    IOrder response = PolymerApiUtil.parseResponse(jsonResult, orderClass);
                    if (response.getCode() != 0) {
                        String msg = "";
                        if (!TextUtils.isEmpty(response.getMsg())) {
                            msg = response.getMsg();
                        }
                        // The failure message includes both code and msg, with an empty msg when
                        // the server sent none.
                        String message = "订单获取失败 code：" + response.getCode() + "  msg:" + msg;
                        FLogger.e(message);
                        callback.onFailed(response.getCode(), message);
                    } else {
                        callback.onSuccess(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(-1, e.getMessage());
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                error.printStackTrace();
                callback.onFailed(-1, error.getMessage());
            }
        });
    }

    /**
     * Builds the payment page address synchronously: it gathers the role and order fields, signs
     * them, encrypts the JSON with a key derived from the current second, and appends the result
     * and that second as query parameters.
     */
    public static String getUrl(FusionPayParams payParams, String uid) {
        Context context = FusionCommonSdk.getInstance().getContext();
        // Starts from the PolymerApiUtil header map, using the channel name from the channel
        // module and the version from FusionCommonSdk.
        Map<String, String> reqParams = PolymerApiUtil.getHeadInfo(ModuleFactory.getInstance().getChannelModule(context).getChannelName(), FusionCommonSdk.getInstance().getChannelVersion());
        reqParams.put("uid", uid);
        reqParams.put("server_id", payParams.getServerId());
        reqParams.put("server_name", payParams.getServerName());
        reqParams.put("role_id", payParams.getRoleId());
        reqParams.put("user_name", payParams.getRoleName());
        reqParams.put("fee", payParams.getTotalPrice() + "");
        // callback_info carries the fusion order id, so getFusionOrder() must be set on payParams
        // before this is called.
        reqParams.put("callback_info", payParams.getFusionOrder().getOrder_id());
        reqParams.put("app_package", PolymerParams.getInstance().getGameName());
        reqParams.put("app_name", PolymerParams.getInstance().getGameName());
        reqParams.put("device", PhoneInfo.getInstance(FusionCommonSdk.getInstance().getContext()).getDeviceInfo());
        reqParams.put("platform", FusionCommonSdk.getInstance().getChannelVersion());
        reqParams.put("system_language", PhoneInfo.getInstance(FusionCommonSdk.getInstance().getContext()).getLanguage());
        // This timestamp is in milliseconds and is part of the signature. The "ts" query value
        // below is a separate reading in seconds.
        reqParams.put("timestamp", System.currentTimeMillis() + "");
        reqParams.put("sdk", "android");
        reqParams.put("cpOrderId", payParams.getOrderId());      //游戏下单ID
        reqParams.put("game_id", PolymerParams.getInstance().getPfGameId());
        reqParams.put("is_majia", "0");
        // String.valueOf on the StringBuffer allows a substring test. The chosen notify script
        // depends on whether the RHA base URL contains the given marker.
        if (String.valueOf(PolymerUrls.getInstance().getBaseUrl(PolymerUrls.TYPE_RHA)).contains("examplepay")) {
            reqParams.put("notify_url", PolymerUrls.getInstance().getBaseUrl(PolymerUrls.TYPE_RHA) + "/own_notify.php");
        } else {
            reqParams.put("notify_url", PolymerUrls.getInstance().getBaseUrl(PolymerUrls.TYPE_RHA) + "/daqian_notify.php");
        }
        // The signature covers these fields in this fixed order followed by the platform key.
        // Reordering them changes the MD5 value. A missing value is appended as the text "null",
        // which also changes the signature.
        StringBuilder valBuilder = new StringBuilder();
        valBuilder.append(reqParams.get("uid"))
                .append(reqParams.get("server_id"))
                .append(reqParams.get("server_name"))
                .append(reqParams.get("role_id"))
                .append(reqParams.get("callback_info"))
                .append(reqParams.get("notify_url"))
                .append(reqParams.get("timestamp"))
                .append(PolymerParams.getInstance().getPfKey());
        reqParams.put("sign", MD5Provider.md5string(valBuilder.toString()));
        String result = GsonUtil.GsonToString(reqParams);
        FLogger.d("f_sdk", "参数加密前:" + result);
        // Seconds, not milliseconds, so the receiver can rebuild the key from the "ts" it is
        // given.
        String ts = System.currentTimeMillis() / 1000 + "";
        String keySource = MD5Provider.md5string(ts);
        // Three doublings make the digest string eight times longer so that sampling every fifth
        // character can reach 16 characters.
        keySource += keySource;
        keySource += keySource;
        keySource += keySource;
        // 每隔5个字符取一个，拼出16位密钥
        String xxTEAkey = "";
        // With a 32-character digest, keySource has 256 characters, and indices 0, 5, 10 … 75
        // supply the 16 key characters. The length bound stops the loop early if the digest is
        // shorter.
        for (int x = 0; x <= keySource.length() - 1 && xxTEAkey.length() < 16; x = x + 5) {
            xxTEAkey += keySource.charAt(x);
        }
        String params = Encryption.encrypt(result, xxTEAkey);
        // The encrypted parameters and the seconds value are appended after the PFP "wap" URL with
        // "&", which assumes that URL already has a query string.
        return PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_PFP, "wap", "") + "&p=" + params + "&ts=" + ts;
    }
    /**
     * Throws a NullPointerException if PolymerUrls returns no buffer for TYPE_RHA; the methods
     * that build "?ct=…&ac=…" addresses below depend on it.
     */
    private static String getRhBaseUrl() {
        return PolymerUrls.getInstance().getBaseUrl(PolymerUrls.TYPE_RHA).toString();
    }

    public static void updateTfData() {
            // Sends no parameters of its own, only the channel fields added by asyncPostCommon.
            // The response updates PolymerParams, and errors are ignored.
            asyncPostCommon(PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_TFP, "tf_match", "push_data"), null,
                    new ResponseListener<InitResult>() {
                        @Override
                        public void onResponse(InitResult init) {
                            if (init == null) {
                                return;
                            }
                            if (init.getData() == null) {
                                return;
                            }
                            if (init.getData().getD() == null) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(init.getData().getD());
                                //tf 相关内容
                                if (jsonObject.has("tf_planid")) {
                                    String tf_planid = jsonObject.getString("tf_planid");
                                    // Empty strings and "0" are treated as "not set", so they
                                    // never overwrite values already in PolymerParams.
                                    if (!TextUtils.isEmpty(tf_planid) && !"0".equals(tf_planid)) {
                                        PolymerParams.getInstance().setTf_planId(tf_planid);
                                    }
                                }
                                if (jsonObject.has("tf_pfname")) {
                                    String tf_pfname = jsonObject.getString("tf_pfname");
                                    if (!TextUtils.isEmpty(tf_pfname) && !"0".equals(tf_pfname)) {
                                        PolymerParams.getInstance().setTf_pfname(tf_pfname);
                                    }
                                }
                                if (jsonObject.has("package_id")) {
                                    String package_id = jsonObject.getString("package_id");
                                    if (!TextUtils.isEmpty(package_id) && !"0".equals(package_id)) {
                                        PolymerParams.getInstance().setPackageId(package_id);
                                    }
                                }
                                if (jsonObject.has("tf_match")) {
                                    String tf_match = jsonObject.getString("tf_match");
                                    // Unlike the fields above, tf_match is stored even when it is
                                    // "0"; only an empty value is skipped.
                                    if (!TextUtils.isEmpty(tf_match)) {
                                        PolymerParams.getInstance().setTf_match(tf_match);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                        }
                    });
    }

    public static void checkAndCollectPay(String orderId, String cpOrderId, final BaseListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("order_id",orderId);
        params.put("cp_order_id",cpOrderId);
        // The action is chosen through query parameters on the RHA base URL, not through
        // PolymerUrls.getUrl.
        asyncPostCommon(getRhBaseUrl() + "?ct=order&ac=check_h5", params,
                new ResponseListener<OrderStatus>() {
                    @Override
                    public void onResponse(OrderStatus status) {
                        FLogger.d(status != null ? status.toString() : "无法获取信息");
                        // The listener is called only for a non-null status, and network errors
                        // are ignored. On failure the listener is never called.
                        if (status != null && listener != null) {
                            listener.onResult(status.buildJson().toString());
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                    }
                });
    }

    public static void checkPush(final BaseListener listener, String userId) {
        final Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        asyncPostCommon(getRhBaseUrl() + "?ct=order&ac=get_push_order", params,
                new ResponseListener<BaseResultInfo>() {
                    @Override
                    public void onResponse(BaseResultInfo response) {
                        // The listener gets the raw "d" string, which may be null. Nothing is
                        // called when the response or its data is missing, or on error.
                        if (response != null && response.getData() != null && listener != null) {
                            listener.onResult(response.getData().getD());
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                    }
                });
    }

    /**
     * 上报监测日志
     */
    public static void uploadMonitorLog(Map<String, String> args) {
        Log.e("naf_sdk", "uploadMonitorLog");
        // The fallback address is kept as Base64 text and decoded at runtime; it is used only when
        // no RH URL is configured.
        char[] encodedDefaultUrl = {'a', 'H', 'R', '0', 'c', 'H', 'M', '6', 'L', 'y', '9',
                'y', 'a', 'C', '1', 'h', 'c', 'G', 'k', 'u', 'e', 'H', 'c', '4', 'O', 'D', 'g', 'u', 'b', 'm', 'V', '0',
                'L', 'z', '9', 'j', 'd', 'D', '1', '0', 'Z', 'l', '9', 's', 'b', '2', 'c', 'm', 'Y', 'W', 'M', '9', 'b',
                'G', '9', 'h', 'Z', 'G', 'l', 'u', 'Z', '1', '9', '0', 'Z', 'l', '9', 's', 'b', '2', 'c', '=', '\n'
        };
        String defaultUrl = new String(Base64.decode(new String(encodedDefaultUrl), Base64.DEFAULT));
        String rhUrl = PolymerParams.getInstance().getRhUrl();
        // A configured RH URL replaces the fallback with its "tf_log"/"loading_tf_log" route.
        if (!TextUtils.isEmpty(rhUrl)) {
            defaultUrl = PolymerUrls.getInstance().getUrl(rhUrl, "tf_log", "loading_tf_log");
        }
        // The upload is fire-and-forget: both success and error responses are discarded.
        asyncPostCommon(defaultUrl, args,
                new ResponseListener<LogStatus>() {
                    @Override
                    public void onResponse(LogStatus log) {
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                    }
                });
    }


    /**
     * Package-private query of a channel order's status. It sends the order together with the
     * game, platform game, package and channel ids, and always reports a string to the listener
     * when one is given: the "d" value on success, or "" on any failure.
     */
    static void checkOrderStatus(String channelOrder, final BaseListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("order_id", channelOrder);
        params.put("game_id", PolymerParams.getInstance().getGameId());
        params.put("pf_game_id", PolymerParams.getInstance().getPfGameId());
        params.put("package_id", PolymerParams.getInstance().getPackageId());
        // The channel name comes from FusionCommonSdk here, while asyncPostCommon adds the channel
        // module's name as well.
        params.put("channel", FusionCommonSdk.getInstance().getChannelName());
        asyncPostCommon(PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "order", "channel_order_query"), params, new ResponseListener<LogStatus>() {
            @Override
            public void onResponse(LogStatus log) {
                if (listener != null) {
                    if (log != null && log.getData() != null && log.getData().getD() != null) {
                        listener.onResult(log.getData().getD());
                    } else {
                        listener.onResult("");
                    }
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                if (listener != null) {
                    listener.onResult("");
                }
            }
        });
    }

    /**
     * Reads "is_report" from the response and passes it to AdReportUtil as the new ad-report
     * switch.
     */
    public static void checkAdStatus(String userId) {
        final Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        asyncPostCommon(getRhBaseUrl() + "?ct=tf_monitor&ac=media_report", params,
                new ResponseListener<BaseResultInfo>() {
                    @Override
                    public void onResponse(BaseResultInfo response) {
                        Log.d("media_report", response != null ? response.toString() : "无法获取信息");
                        if (response != null) {
                            if (response.getData() != null) {
                                String d = response.getData().getD();
                                try {
                                    JSONObject jsonObject = new JSONObject(d);
                                    // A missing "is_report" counts as true, so reporting stays on
                                    // unless the server turns it off explicitly.
                                    boolean isReport = jsonObject.optBoolean("is_report",true);
                                    Log.d("media_report", "isReport:" + isReport);
                                    AdReportUtil.changeAdReportStatus(FusionCommonSdk.getInstance().getContext(), isReport);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                    }
                });
    }

    /**
     * 异步POST请求，携带渠道名和渠道版本
     *
     * @param url           请求地址
     * @param params        请求参数
     * @param listener      成功回调
     * @param errorListener 失败回调
     */
    public static <T extends IResponse> void asyncPostCommon(String url, Map<String,
            String> params, final ResponseListener<T> listener,
                                                             final ResponseErrorListener errorListener) {
        // The channel name and version are read from the channel module on every call, unlike
        // getUrlFuture, which prefers the FusionCommonSdk values.
        Context context = FusionCommonSdk.getInstance().getContext();
        PolymerApiUtil.asyncPostNafCommonApi(ModuleFactory.getInstance().getChannelModule(context).getChannelName(), ModuleFactory.getInstance().getChannelModule(context).getChannelVersion(), url,
                params, listener, errorListener);
    }


    /**
     * 同步POST请求，携带渠道名和渠道版本
     *
     * @param url         请求地址
     * @param params      请求参数
     * @param responseClz 返回类型
     * @return 解析后的返回结果
     */
    public static <T extends IResponse> T postNafCommonApi(String url, Map<String, String> params, Class<T> responseClz) {
        // Returns the parsed response directly. The request runs on the calling thread, so the
        // caller chooses the thread.
        Context context = FusionCommonSdk.getInstance().getContext();
        return PolymerApiUtil.postNafCommonApi(ModuleFactory.getInstance().getChannelModule(context).getChannelName(), ModuleFactory.getInstance().getChannelModule(context).getChannelVersion(), url, params, responseClz);
    }

}
