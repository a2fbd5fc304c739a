/*
 * Builds encrypted request URLs for the SDK's init, account, payment, coupon, VIP and statistics
 * endpoints, and sends the statistics requests itself. Each request method fills a JSONObject with
 * its own fields, adds the shared device and game fields through getCommonsdkParms, and hands the
 * JSON text to getDataUrl. getDataUrl encrypts it with a key derived from the current second, and
 * getUrl appends it as a query string. Account-style methods return that URL to their caller. Log
 * methods send it through getHttpRequest, whose responses reach the main-thread handler, which
 * clears the matching stored log. The static ids set by init(game_id, ...) and the singleton's
 * Context are shared by every request, and parseJsonData or decryptResponseResult reverse the
 * encryption using the ts the server returns.
 */
package cn.mj.sdk.apiAndCallback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.util.EmulatorCheck;
import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Encryption;
import cn.mj.sdk.util.FileUtil;
import cn.mj.sdk.util.LogUtil;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.PhoneInfoUtil;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.util.StrUtil;
import cn.mj.sdk.util.Utils;

import com.google.gson.GsonBuilder;

import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.DevicesUtils;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.PhoneInfo;
import fusion.mj.communal.walle.WalleChannelReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Created by the first getInstance call and reused after that, so the Context given on that
     * first call is the one every later request uses.
     */
    private static ApiClient appClient;
    /**
     * Passed to LogUtil.generateFloatViewLog and turned false once a buoy_log response has been
     * handled, so only the first float-view log after start-up is built with true.
     */
    private boolean firstSend=true;
    /**
     * These three ids stay empty until init(game_id, package_id, pf_game_id) runs, so requests
     * built earlier send an empty package_id and game_id; note that the request's game_id field
     * comes from pfGameId, while gameId is only copied into the session.
     */
    public static String gameId = "";
    public static String packageId = "";
    public static String pfGameId = "";

    /**
     * Read only by handler case 4; when it is null, that case's result is dropped without a call.
     */
    public RedDotUpdateCallback mCallback;

    protected static String gameName;
    /**
     * Static, although init(String) writes it through this; every request sends it as "cip", empty
     * until that call.
     */
    protected static String clientIp = "";

    protected Context mContext;

    protected ApiClient(Context context) {
        this.mContext = context;
    }

    /**
     * Lazy singleton: the context argument is ignored once the instance exists.
     */
    public static ApiClient getInstance(Context context) {
        if (appClient == null) {
            appClient = new ApiClient(context);
        }
        return appClient;
    }

    public void init(String clientIp) {
        this.clientIp = clientIp;
    }

    /**
     * Writes into the caller's object, so same-named keys the caller already put are replaced, for
     * example game_id in uploadAccountTimes becomes pfGameId. A JSONException stops the filling
     * midway and leaves the object partly filled, and the caller still sends it.
     */
    public void getCommonsdkParms(JSONObject jobj) {
        try {
            jobj.put("package_id", packageId);
            jobj.put("game_id", pfGameId);
            jobj.put("cip", clientIp);
            // Each device value comes from getRealParm, which hits the stored cache after the
            // first read instead of querying the device again.
            jobj.put("imei", getRealParm("imei"));
            jobj.put("mac", getRealParm("mac"));
            jobj.put("device", getRealParm("device"));
            jobj.put("screen", getRealParm("screen"));
            jobj.put("model", getRealParm("model"));
            jobj.put("platform", "2");
            jobj.put("system", PhoneInfoUtil.getPhoneSystem());
            jobj.put("system_language", Locale.getDefault().getLanguage());
            jobj.put("net", PhoneInfoUtil.getNet(mContext));
            jobj.put("operator", PhoneInfoUtil.getOper(mContext));
            jobj.put("location", PhoneInfoUtil.getLocation(mContext));
            jobj.put("game_version", PhoneInfoUtil.getVersionCode(mContext));
            jobj.put("simulator", PhoneInfo.getInstance(mContext).getIsEmulator());
            jobj.put("isroot", PhoneInfo.getInstance(mContext).getIsRoot());
            jobj.put("is_qemu", EmulatorCheck.pingQemu() + "");
            jobj.put("cpuinfo", DevicesUtils.getSimpleCpuInfo());
            jobj.put("has_x86", EmulatorCheck.checkX86() ? "1" : "0");
            jobj.put("has_lightsensor", DevicesUtils.hasLightSensorManager(mContext) ? "1" : "0");
            jobj.put("has_bin", EmulatorCheck.checkStaticBin() ? "1" : "0");
            jobj.put("abis", PhoneInfo.getInstance(mContext).getAbi());
            jobj.put("lnonstr", MD5Provider.sTimeRandomMd5);
            // utma falls back in three steps: the value packaged with the APK, then the "utma"
            // preference, then the device code. With no packaged value and no stored preference it
            // equals the "device" field sent above.
            String utma = PolymerParams.getInstance().getApk_utma();
            if (TextUtils.isEmpty(utma)) {
                utma = SpUtils.getString(mContext, "utma");
            }
            if (TextUtils.isEmpty(utma)) {
                utma = getRealParm("device");
            }
            jobj.put("utma", utma);
            jobj.put("version", Constants.SDK_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A smaller field set that identifies channel and game rather than the device. It writes
     * nothing about the phone and swallows JSONException the same way.
     */
    public void getWebviewCommonsdkParms(JSONObject jobj) {
        try {
            jobj.put("channel", CallbackResultService.channelName);
            jobj.put("channel_id", String.valueOf(CallbackResultService.channelId));
            jobj.put("game_name", gameName);
            jobj.put("package_id", packageId);
            jobj.put("pf_game_id", pfGameId);
            jobj.put("app_id", PolymerParams.getInstance().getGameId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Lookup order: for "device", the file cache first, then secure preferences, and only then the
     * live device query. Whatever is computed is written back to secure preferences, so later
     * calls return it without querying again. An empty result counts as missing, so it is
     * recomputed each time.
     */
    private String getRealParm(String parmName) {
        if (parmName.equals("device")) {
            String cacheDeviceCode = FileUtil.getUtmaInfo(mContext);
            if (!TextUtils.isEmpty(cacheDeviceCode)) {
                return cacheDeviceCode;
            }
        }

        String cacheValue = SpUtils.getSecureStringValue(mContext, parmName);
        if (!TextUtils.isEmpty(cacheValue)) {
            return cacheValue;
        }
        // cacheValue is empty or null at this point, so a parmName not handled below saves and
        // returns that empty value.
        String value = cacheValue;
        if (parmName.equals("imei")) {
            value = PhoneInfoUtil.getImeiCode(mContext);
        } else if (parmName.equals("mac")) {
            value = PhoneInfoUtil.getMacAddress(mContext);
        } else if (parmName.equals("device")) {
            value = PhoneInfoUtil.getDeviceCode(mContext);
            // The device code is also written to the file that is checked first at the top of this
            // method, so it outlives the preference cache.
            FileUtil.saveUtmaInfo(mContext, value);
        } else if (parmName.equals("screen")) {
            value = PhoneInfoUtil.getDisplay(mContext);
        } else if (parmName.equals("model")) {
            value = PhoneInfoUtil.getPhoneType();
            // Models longer than 20 characters are cut to their first 19, so a 25-character model
            // sends 19 characters, while a 20-character one is sent whole.
            if (null != value && value.length() > 20) {
                value = value.substring(0, 19);
            }
        }

        SpUtils.setSecureStringValue(mContext, parmName, value);
        return value;
    }

    /**
     * The ids must be stored before getCommonsdkParms runs, because it reads them. The "init"
     * endpoint has no ac part, so the URL carries only ct, p and ts.
     */
    public String init(String game_id, String package_id, String pf_game_id) {
        packageId = package_id;
        pfGameId = pf_game_id;
        gameId = game_id;

        JSONObject jobj = new JSONObject();
        getCommonsdkParms(jobj);
        return getDataUrl(jobj.toString(), "init", "", false);
    }


    /**
     * The overloads only pick the mode: 0 sends account and password, 1 sends phone plus
     * verification code, code sign and timeout. isAuto is passed only here; the others send 0.
     */
    public String register(String userName, String passwd, int isAuto) {
        return register(0, userName, passwd, "", "", "", "", false, "", "", isAuto);
    }

    public String register(String phoneNum, String code, String codeSign, String codeTimeout) {
        return register(1, "", "", phoneNum, code, codeSign, codeTimeout, false, "", "", 0);
    }

    public String registerRealName(String userName, String passwd, String name, String idCard) {
        return register(0, userName, passwd, "", "", "", "", true, name, idCard, 0);
    }

    public String registerRealName(String phoneNum, String code, String codeSign, String codeTimeout,
                                   String name, String idCard) {
        return register(1, "", "", phoneNum, code, codeSign, codeTimeout, true, name, idCard, 0);
    }

    /**
     * Returns the built URL, or "" if building the JSON fails. The real-name fields are added for
     * either mode when withRealName is set.
     */
    public String register(int mode, String userName, String passwd, String phoneNum, String code,
                           String codeSign, String codeTimeout, boolean withRealName, String name, String idcard, int isAuto) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("mode", mode);
            jobj.put("isauto", isAuto);
            if (mode == 0) { // 用户名注册
                jobj.put("account", userName);
                jobj.put("password", passwd);
            } else {
                if (mContext != null) {
                    // Only phone registration with a non-null context reads the channel string,
                    // and it is sent as invited_user_code only when non-empty.
                    String userCode = WalleChannelReader.getChannel(mContext);
                    if (!TextUtils.isEmpty(userCode)) {
                        jobj.put("invited_user_code", userCode);
                    }
                }
                jobj.put("account", phoneNum);
                jobj.put("code", code);
                jobj.put("code_sign", codeSign);
                jobj.put("code_timeout", codeTimeout);
            }
            if (withRealName) {
                jobj.put("real_name", name);
                jobj.put("id_number", idcard);
            }

            // The three config values from the init response are echoed back only once an init
            // result exists; before that the server gets none of them.
            if (CallbackResultService.initResult != null) {
                jobj.put("phone_login_cfg", CallbackResultService.initResult.getPhoneLoginCfg());
                jobj.put("reg_auto_passwd_cfg", CallbackResultService.initResult.getRegAutoPwdCfg());
                jobj.put("reg_ui_cfg", CallbackResultService.initResult.getRegUiCfg());
            }
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "user", "register", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String login(String userName, String passwd) {
        return login(0, userName, passwd, "", "", "", "");
    }

    public String login(String phoneNum, String code, String codeSign, String codeTimeout) {
        return login(1, "", "", phoneNum, code, codeSign, codeTimeout);
    }

    /**
     * The key comes from the current Unix second: ts is MD5-hashed, the digest is joined to itself
     * and passed through StrUtil.getEvenStr. Sending that same ts in the query lets the server
     * rebuild the key; parseJsonData does the mirror step with the response's ts. Unparsable
     * params end in a RuntimeException, not the checked JSONException.
     */
    String getDataUrl(String params, String ct, String ac, boolean isStatistics) {
        long timestamp = System.currentTimeMillis() / 1000;
        String timeStr = timestamp + "";
        String encodeTime = EncoderUtil.encodeByMD5(timeStr);
        String apiKey = StrUtil.getEvenStr(encodeTime + encodeTime);

        HashMap<String, String> hashMaps = new HashMap<>();
        hashMaps.put("ct", ct);
        // An empty ac is left out entirely, so init and send_code URLs have no ac key at all.
        if (!TextUtils.isEmpty(ac)) {
            hashMaps.put("ac", ac);
        }
        FLogger.d("ct=" + ct + "&ac=" + ac);
        try {
            // the password is left out of the logged copy
            JSONObject loggedParams = new JSONObject(params);
            loggedParams.remove("password");
            FLogger.d("加密前参数：" + new GsonBuilder().setPrettyPrinting().create().toJson(loggedParams));
        } catch (JSONException e) {
            FLogger.d("加密前参数：" + params);
            throw new RuntimeException(e);
        }
        hashMaps.put("p", Encryption.encrypt(params, apiKey));
        hashMaps.put("ts", timeStr);
        return getUrl(hashMaps, isStatistics);
    }

    /**
     * Returns the login URL, or "" when building the JSON fails. The init-result config is echoed
     * back only when an init result exists.
     */
    public String login(int mode, String userName, String passwd, String phoneNum, String code,
                        String codeSign, String codeTimeout) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("mode", mode); // 0用户名登录 1手机登录
            if (mode == 0) { // 用户名登录
                jobj.put("account", userName);
                jobj.put("password", passwd);
            } else {
                jobj.put("account", phoneNum);
                jobj.put("code", code);
                jobj.put("code_sign", codeSign);
                jobj.put("code_timeout", codeTimeout);
            }
            if (CallbackResultService.initResult != null) {
                jobj.put("phone_login_cfg", CallbackResultService.initResult.getPhoneLoginCfg());
                jobj.put("reg_auto_passwd_cfg", CallbackResultService.initResult.getRegAutoPwdCfg());
                jobj.put("reg_ui_cfg", CallbackResultService.initResult.getRegUiCfg());
            }
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "user", "login", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the same user/login endpoint as the password and code logins; only the mode and
     * login_token fields tell the server which kind of login this is.
     */
    public String phoneLoginAuth(String mode, String opToken, String operator) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("mode", mode);
            jobj.put("login_token", opToken);
            jobj.put("operator", operator); // 运营商标识
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "user", "login", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only the three listed mode values add fields; any other mode sends just mode plus the common
     * fields. otherInfo is read only for "1006", so it may be null for the other modes.
     */
    public String thirdPartyLoginAuth(String loginMode, HashMap<String, String> otherInfo, String code) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("mode", loginMode);
            if ("1006".equals(loginMode)) {
                jobj.put("user_access_token", otherInfo.get("accessToken"));
                jobj.put("user_open_id", otherInfo.get("openId"));
                jobj.put("user_avatar", otherInfo.get("avatar"));
                jobj.put("user_union_id", otherInfo.get("unionId"));
            } else if ("1007".equals(loginMode)) {
                jobj.put("user_wx_code", code);
            } else if ("1008".equals(loginMode)) {
                jobj.put("user_phone_code", code);
            }
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "user", "login", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The flag is sent as pos, and the result uses the send_code controller with no action.
     */
    public String sendCode(int phoneRegistFlag, String phoneNum) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("phone", phoneNum);
            jobj.put("pos", phoneRegistFlag);
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "send_code", "", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Needs a current session for user_id. Without one, the NullPointerException is caught by the
     * catch of Exception and the method returns "".
     */
    public String bindPhone(String phoneNum, String code, String codeSign, String codeTimeout) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("user_id", CallbackResultService.mSession.sessionId);
            jobj.put("phone", phoneNum);
            jobj.put("code", code);
            jobj.put("code_sign", codeSign);
            jobj.put("code_timeout", codeTimeout);

            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "user", "bind_phone", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * user_id is taken from the argument rather than the current session, and pos and is_cp are
     * passed through as given.
     */
    public String addRealName(int pos, String user_id, String name, String idcard, String isCp) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("user_id", user_id);
            jobj.put("real_name", name);
            jobj.put("id_number", idcard);
            jobj.put("pos", pos);
            jobj.put("is_cp", isCp);
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "user", "real_name", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * The gameId argument is replaced with pfGameId when getCommonsdkParms runs afterwards. The
     * isLogin flag is sent as is_before_login.
     */
    public String uploadAccountTimes(String userId, String gameId, long seconds, boolean isLogin) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("user_id", userId);
            jobj.put("game_id", gameId);
            jobj.put("online_time", seconds);
            jobj.put("is_before_login", isLogin);
            jobj.put("app_name", Utils.getAppName(mContext));
            jobj.put("api_version", "2");
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(), "user", "user_online_time", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends as type 3, so any non-empty response makes the handler clear the stored menu log.
     * user_id falls back to 0 with no session, and nothing is sent when there is no stored log.
     */
    public void sendMenuLog() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("user_id", CallbackResultService.mSession != null ? CallbackResultService.mSession.sessionId : 0);
            Logger.d("send menu log request", "sendLog");
            String menuLog = LogUtil.getMenuLog(mContext);
            jobj.put("statistics", menuLog);
            if (TextUtils.isEmpty(menuLog)) {
                return;
            }
            getCommonsdkParms(jobj);
            getHttpRequest(3, this.getDataUrl(jobj.toString(), "log", "menu_log", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends as type 1. A non-empty response clears the float-view log and turns firstSend off.
     */
    public void sendFloatViewLog() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("user_id", CallbackResultService.mSession != null ? CallbackResultService.mSession.sessionId : 0);
            Logger.d("send float view log request", "sendLog");
            String logContent = LogUtil.generateFloatViewLog(firstSend,mContext);
            if (TextUtils.isEmpty(logContent)) {
                return;
            }
            jobj.put("statistics", logContent);
            getCommonsdkParms(jobj);
            getHttpRequest(1, this.getDataUrl(jobj.toString(), "log", "buoy_log", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 has no case in the handler, so the response is received but nothing is cleared.
     */
    public void userRegLog(String userId, int registType) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("user_id", userId);
            jobj.put("type", registType);
            getCommonsdkParms(jobj);
            getHttpRequest(0, this.getDataUrl(jobj.toString(), "log", "sdk_user_reg_log", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Always sent with user_id 0, and only when there is a stored login/register log. Type 2 makes
     * the handler clear that log on any non-empty response.
     */
    public void sendLoginRegisterLog() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("user_id", 0);
            String log = LogUtil.generateLoginRegisterLog(mContext);
            if (TextUtils.isEmpty(log)) {
                return;
            }
            jobj.put("statistics", log);
            if (CallbackResultService.initResult != null) {
                jobj.put("phone_login_cfg", CallbackResultService.initResult.getPhoneLoginCfg());
                jobj.put("reg_auto_passwd_cfg", CallbackResultService.initResult.getRegAutoPwdCfg());
                jobj.put("reg_ui_cfg", CallbackResultService.initResult.getRegUiCfg());
            }
            getCommonsdkParms(jobj);
            getHttpRequest(2, this.getDataUrl(jobj.toString(), "log", "reg_step_log", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Like userRegLog this uses type 0, so nothing is cleared or called back when the response
     * arrives.
     */
    public void sendNoticeLog(int type, String noticeId, String userId) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("user_id", userId);
            jobj.put("notice_id", noticeId);
            jobj.put("type", type);
            getCommonsdkParms(jobj);
            getHttpRequest(0, this.getDataUrl(jobj.toString(), "log", "notice_log", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches every Exception, so any failure while building the request returns "".
     */
    public String getUserInfo(String userId) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("user_id", userId);
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "user", "user_info", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String chargeCheck(int chargeMoney, String userId, String orderId) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("user_id", userId);
            jobj.put("order_id", orderId);
            jobj.put("charge_money", chargeMoney);
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "user", "charge_check", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getCouponNews(String user_id) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("user_id", user_id);
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "coupon", "get_news", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts from the menuMap entries, so user_id and the common fields replace any entries with
     * the same keys.
     */
    public String getVipInfo(String userId, Map<String, String> menuMap) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(menuMap);
            jobj.put("user_id", userId);
            getCommonsdkParms(jobj);
            return this.getDataUrl(jobj.toString(),
                    "vip", "buoy", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Every key read with getString or getInt is required; only "age" is optional. One missing key
     * therefore rejects the whole session. A null result changes nothing, including any existing
     * session.
     */
    public void saveData(int type, String result) {
        if (result != null) {
            Session session = new Session();

            try {
                JSONObject data = new JSONObject(result);
                session.mobile = data.getString("phone");
                session.email = data.getString("email");
                session.sessionId = data.getString("user_id");
                session.sign = data.getString("sign");
                session.timestamp = data.getString("timestamp");
                session.oldId = data.getString("old_id");

                // A non-empty phone becomes the user name; otherwise the server's "name" is used.
                if (!TextUtils.isEmpty(session.mobile)) {
                    session.userName = session.mobile;
                } else {
                    session.userName = data.getString("name");
                }
                session.password = data.getString("password");
                session.chargeLimit = data.getInt("charge_limit");
                session.realNameStatus = data.getInt("real_name_status");
                session.loginRealNameCfg = data.getInt("login_real_name_cfg");
                session.riskTipsCfg = data.getJSONObject("risk_tips_cfg");
                session.chargeLimitViewCfg = data.getInt("charge_limit_view_cfg");
                session.gmUrl = data.getString("gm_url");
                if (data.has("age")) {
                    session.age = data.getInt("age");
                }
                session.isVisitor = data.getInt("isauto");
            } catch (JSONException e) {
                e.printStackTrace();
                // a half-read session is neither installed nor saved; the callers report mSession null as a failure
                CallbackResultService.mSession = null;
                return;
            }
            // The session takes the ids set by the last init call, not values from the response.
            session.pfGameId = pfGameId;
            session.gameId = gameId;

            // Type 6 marks the session as an automatic login; every other type leaves autoLogin at
            // its default.
            if (type == 6) {
                session.autoLogin = 1;
            }
            CallbackResultService.mSession = session;

            // The user is saved only after the session is installed, stamped with the current time
            // as the last login.
            UserInfo userInfo = session.toUserInfo();
            userInfo.setLastLoginTime(System.currentTimeMillis());
            UserManager.getInstance().saveUser(userInfo, mContext);
        }
    }


    /**
     * Log requests use the TYPE_PFL base URL and all others TYPE_PFA. The pairs follow HashMap
     * iteration order, so {ct=user, ac=login, p, ts} may come out as
     * base?ts=...&ct=user&p=...&ac=login. A null value is written as "key=", and a null map
     * returns the bare base URL.
     */
    protected String getUrl(HashMap<String, String> hashMaps, boolean isLogRequest) {
        String url = "";
        if (isLogRequest) {
            url = UrlBuilder.getInstance().getUrl(UrlBuilder.TYPE_PFL, "");
        } else {
            url = UrlBuilder.getInstance().getUrl(UrlBuilder.TYPE_PFA, "");
        }
        if (hashMaps != null) {
            StringBuffer sb = null;
            Iterator iter = hashMaps.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = hashMaps.get(key);
                if (TextUtils.isEmpty(value))
                    value = "";
                if (null == sb) {
                    sb = new StringBuffer();
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
            url = url + sb.toString();
        }
        return url;
    }

    /**
     * Counts a network that is still connecting as connected, and returns false when there is no
     * active network.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * True only when the active network's extra info matches one of the three names, ignoring
     * case. Null extra info gives false.
     */
    private static boolean isCmwapType(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        String netType = networkInfo.getExtraInfo();
        if (netType == null) {
            return false;
        }
        if (netType.equalsIgnoreCase("cmwap")
                || netType.equalsIgnoreCase("3gwap")
                || netType.equalsIgnoreCase("uniwap"))
            return true;
        return false;
    }


    /**
     * Prefers the active network's extra info when it is non-empty, and otherwise uses the type
     * name such as "WIFI" or "MOBILE". Returns null with no active network.
     */
    public static String getNetworkTypeName(Context context) {
        final NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null) {
            return null;
        }

        final String networkTypeName;
        final String extraInfo = info.getExtraInfo();
        if (extraInfo != null && extraInfo.length() > 0) {
            networkTypeName = extraInfo;
        } else {
            networkTypeName = info.getTypeName();
        }
        return networkTypeName;
    }


    /**
     * Only URLs starting with "http" are sent, so the "" returned by a failed builder is dropped
     * here. Only a non-empty response is forwarded, with type as msg.what, so the handling runs on
     * the main thread.
     */
    private void getHttpRequest(int type, String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.GET, url, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                Message msg = new Message();
                msg.obj = response;
                msg.what = type;
                handler.sendMessage(msg);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
            }
        });
    }


    /**
     * Expects {"data":{"d":...,"ts":...}} and derives the key from the response's ts exactly as
     * getDataUrl does from its own. A missing key throws JSONException to the caller.
     */
    public String decryptResponseResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
        String d = jsonObject.getString("d");
        String ts = jsonObject.getString("ts");

        String encodeStr = EncoderUtil.encodeByMD5(ts);
        String apiKey = StrUtil.getEvenStr(encodeStr + encodeStr);
        String decrypted = Encryption.decrypt(d, apiKey);
        Logger.d("解密后参数: " + decrypted);
        return decrypted;
    }

    /**
     * Clears the stored log for types 1 to 3 only when the response's "code" is "0". An unparsable
     * response or a missing code leaves the logs in place.
     */
    private void dealLogSendResult(int typeLog, String result) {
        if (TextUtils.isEmpty(result))
            return;
        try {
            Logger.d(result, "sendLog");
            String responseResult = new JSONObject(result).getString("code");
            if ("0".equals(responseResult)) {
                if (typeLog == 1) {
                    LogUtil.resetFloatViewLog(mContext);
                    firstSend = false;
                } else if (typeLog == 2) {
                    LogUtil.resetLoginRegisterLog(mContext);
                } else if (typeLog == 3) {
                    LogUtil.resetMenulog(mContext);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so the log resets and mCallback run on the UI thread. For types 1
     * to 3 any non-empty response clears the log, without reading the response code.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            Logger.d("sdk_dot", result + ",type:" + msg.what);
            switch (msg.what) {
                case 1:
                    LogUtil.resetFloatViewLog(mContext);
                    firstSend = false;
                    break;
                case 2:
                    LogUtil.resetLoginRegisterLog(mContext);
                    break;
                case 3:
                    LogUtil.resetMenulog(mContext);
                    break;
                case 4:
                    if (mCallback != null) {
                        if (TextUtils.isEmpty(result)) {
                            mCallback.onFinish(false, false);
                        } else {
                            boolean tweetFlag = false;
                            boolean packageFlag = false;
                            try {
                                // Server values are compared with the stored ones, and a flag is
                                // set only when the new value is strictly greater. Example: stored
                                // tweet_time 100, server 120 gives true and stores 120; the same
                                // response again gives false.
                                JSONObject jsonObject = new JSONObject(result).getJSONObject(pfGameId);
                                Logger.e("sdk_dot", jsonObject + "---aaa");
                                long tweetId = jsonObject.getLong("tweet");
                                long packageId = jsonObject.getLong("package");
                                long oldTweetId = SpUtils.getLongValue(mContext, "tweet_time");
                                long oldPackageId = SpUtils.getLongValue(mContext, "package_time");
                                if (tweetId > oldTweetId) {
                                    tweetFlag = true;
                                    SpUtils.setLongValue(mContext, "tweet_time", tweetId);
                                }
                                if (packageId > oldPackageId) {
                                    packageFlag = true;
                                    SpUtils.setLongValue(mContext, "package_time", packageId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The callback still runs after a JSONException, with whichever flags
                            // were set before the failure.
                            mCallback.onFinish(tweetFlag, packageFlag);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns null when the response has no "data" key or cannot be parsed. Because the return
     * sits in finally, the method never throws JSONException to its caller. The key is derived
     * from data.ts, the same way as in decryptResponseResult.
     */
    public String parseJsonData(String response) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("data")) {
                String d = jsonObject.getJSONObject("data").getString("d");
                String ts = jsonObject.getJSONObject("data").getString("ts");

                String encodeStr = EncoderUtil.encodeByMD5(ts);
                String apiKey = StrUtil.getEvenStr(encodeStr + encodeStr);
                result = Encryption.decrypt(d, apiKey);
                Logger.d("parseJsonData = " + result);
            }
        } catch (JSONException e) {
            Logger.d("parseJsonData exception ");
            e.printStackTrace();
        } finally {
            return result;
        }
    }

}
