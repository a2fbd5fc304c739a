/*
 * Connects a game to the channel's login, payment, exit, real-name and play-time services,
 * forwarding results to the listeners the fusion layer supplies. Login runs from the channel's
 * login view, through server verification in loginFromPolymer, to loginSuc; loginSuc then starts
 * two repeating timer tasks, one that polls for pushed orders and one that counts play time and
 * uploads it. Timer tasks and network callbacks hand UI work to mHandler on the main looper, which
 * shows anti-addiction dialogs, records delayed payments and opens the real-name page. Pausing
 * cancels both tasks, resuming restarts them, and userId gates every upload.
 */
package cn.mj.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.apiAndCallback.ChargeCallback;
import cn.mj.sdk.apiAndCallback.CommonQxCallBack;
import cn.mj.sdk.apiAndCallback.ExitCallback;
import cn.mj.sdk.apiAndCallback.InitCallback;
import cn.mj.sdk.apiAndCallback.LoginCallback;
import cn.mj.sdk.apiAndCallback.SdkCallBack;
import cn.mj.sdk.apiAndCallback.UrlBuilder;
import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.entry.InitInfo;
import cn.mj.sdk.entry.PayInfo;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.entry.UserOnlineTimeEntry;
import cn.mj.sdk.ui.dialog.AntiAddictionDialog;
import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Encryption;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.SpUtils;

import com.valtato.monitor.sdk.AdMonitorManage;
import com.valtato.monitor.sdk.MonitorManage;
import com.google.gson.Gson;

import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.bean.ServerLoginResult;
import fusion.mj.communal.business.LoggerManager;
import fusion.mj.communal.common.ActivityMgr;
import fusion.mj.communal.primary.PolymerChannelSdk;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.communal.primary.RhaRequest;
import fusion.mj.communal.primary.listenercallbacks.ApiCallback;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.primary.listenercallbacks.payListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.communal.utils.various.UIUtil;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.callback.Appication;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on initChannel running before login or pay, because that call stores mActivity, which
 * later dialogs, intents and the pay URL use.
 */
public abstract class GameSdk extends PolymerChannelSdk implements Appication, ActivityCallback {

    /**
     * Defaults that the constructor may switch and initChannelInfo may replace from manifest
     * metadata; getChannelName and getChannelId return them.
     */
    private int channelId = 0;
    private String channelName = "daqian";
    /**
     * Set by a successful channel login and cleared on logout. When it is empty, time counting and
     * uploads do nothing.
     */
    private String userId;
    /**
     * The fusion layer's login listener, kept so that later verification results, logouts and the
     * change-user broadcast can reach it.
     */
    private loginStateListener listener;
    private ChangeUserRevicer changeUserRevice;
    /**
     * Holds a verified login while the user is sent to real-name entry, so the next successful
     * login callback can finish without verifying again. loginSuc clears it.
     */
    private ServerLoginResult cacheServerLoginResult;
    private Activity mActivity;
    /**
     * The what codes mHandler switches on. Each one moves work onto the main thread.
     */
    private static final int HANDLER_ACTION_PAY = 1001;
    private static final int HANDLER_ACTION_TOAST = 1002;
    private static final int HANDLER_ACTION_ASK_REALNAME = 1003;
    /**
     * The play-time timer fires at this period in milliseconds, and an upload happens only once
     * accumulated play goes past it.
     */
    private static final int PLAYE_TIME_INTERVAL = 60 * 1000;

    private TimerTask pushCollectRunnable;
    private TimerTask reportPlaytimeRunable;

    /**
     * Wall-clock millis at the last time-counting step. Zero means counting has not started.
     */
    private long lastAddReportTimestamp = 0;

    /**
     * Play time in milliseconds collected since the last upload. The report task resets it to zero
     * after each upload.
     */
    private long playTimestamp = 0;
    /**
     * When true, reportPlaytime refuses to restart the play-time task. A failed upload or an
     * anti-addiction dialog sets it, and loginSuc clears it.
     */
    private boolean canStopReportPlayTime = false;

    /**
     * Tells onResume whether to show the float view for a logged-in user. Role data, one game id
     * at login, and logout set or clear it.
     */
    private boolean hasEnterGame;

    public GameSdk() {
        // The fusion key selects the channel defaults; e.g. key "sy" gives id 1190 instead of 0.
        if (FusionCommonSdk.getKey().equals("sy")) {
            channelId = 1190;
            channelName = "shiyi";
        }
    }

    /**
     * Builds the task that reportPush schedules every 60 seconds. It asks checkPush for a pending
     * order and passes any non-empty order JSON to pushCollect.
     */
    TimerTask buildCollectTimerTask() {

        return new TimerTask() {
            @Override
            public void run() {
                checkPush(new BaseListener() {
                    @Override
                    public void onResult(String order) {
                        if (!TextUtils.isEmpty(order)) {
                            pushCollect(order);
                        }
                    }
                });
            }
        };
    }

    /**
     * Builds the play-time task. Each run adds the elapsed time and uploads once more than 60000
     * ms has built up. For example, the task scheduled at login first runs at 100 ms, and the run
     * near 60.1 s finds about 60100 ms and uploads it. Because the test is strictly greater, a run
     * that reaches exactly 60000 ms waits and carries the time into the next period.
     */
    TimerTask buildReportTimerTask() {

        return new TimerTask() {
            @Override
            public void run() {

                // With no foreground activity there is nowhere to show a result, so this run
                // neither counts time nor uploads.
                if (ActivityMgr.INST.getLastActivity() == null) {
                    return;
                }

                caculateTime();
                if (playTimestamp > PLAYE_TIME_INTERVAL) {
                    uploadAccountTimes(playTimestamp, false);
                    playTimestamp = 0;
                }
            }
        };
    }

    /**
     * Sends play time to the server, converted from milliseconds to whole seconds, e.g. 60100
     * becomes 60. The callback shows the server's anti-addiction message unless the result is code
     * 0 with no remaining time. A non-zero code also stops the play-time task for good until the
     * next loginSuc.
     */
    void uploadAccountTimes(long playTime, boolean isLogin) {

        Activity activity = ActivityMgr.INST.getLastActivity();
        if (activity == null){
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        String pfGameId = PolymerParams.getInstance().getPfGameId();
        SdkCenterManger.getInstance().uploadAccountTimes(activity, userId, pfGameId, (playTime / 1000), isLogin, new SdkCallBack() {
            @Override
            public void callback(int code, Object obj) {

                if (obj instanceof UserOnlineTimeEntry) {
                    UserOnlineTimeEntry entry = (UserOnlineTimeEntry) obj;
                    // A success with surplus time at or below zero is dropped here without a
                    // dialog.
                    if (entry.getCode() == 0 && entry.getSurplus_time() <= 0) {
                        return;
                    }

                    // The callback may not run on the main thread, so the dialog is posted through
                    // mHandler.
                    Message m = Message.obtain();
                    m.obj = entry;
                    m.what = HANDLER_ACTION_TOAST;
                    mHandler.sendMessage(m);

                    if (code != 0) {
                        // The flag is set before stopping, so the next onResume cannot restart the
                        // task.
                        canStopReportPlayTime = true;
                        stopReportPlaytime();
                    }
                }
            }
        });
    }

    /**
     * Adds the time since the last step to playTimestamp. The first call after the stamp is zero
     * only starts the clock. For example, stamps at 1000 and then 61000 add 60000 ms.
     */
    private void caculateTime() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (lastAddReportTimestamp == 0) {
            lastAddReportTimestamp = now;
            playTimestamp = 0;
        } else {
            playTimestamp += now - lastAddReportTimestamp;
            lastAddReportTimestamp = now;
        }
    }

    /**
     * Fills the channel manager with channel identity and InitInfo built from PolymerParams and
     * the screen, then reports the init result to initListener: code 0 calls initSuc, any other
     * code calls initFailed with the message. It also wires the real-name-finished callback to
     * globalListener.
     */
    @Override
    protected void initChannel(Activity context, initListener initListener) {

        initChannelInfo(context.getApplication());
        SdkCenterManger instance = SdkCenterManger.getInstance();
        instance.setDebuggable(ReleaseSwitch.SHOW_LOG);
        instance.setChannel(getChannelName(), getChannelId(), getChannelVersion());

        mActivity = context;

        // With no display the position falls back to 0,0. Otherwise x is the full width and y half
        // the height, e.g. a 1080x2340 screen gives 1080 and 1170.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        if (display != null) {
            display.getSize(p);
        } else {
            p.x = 0;
            p.y = 0;
        }

        InitInfo initInfo = new InitInfo();
        initInfo.setAppid(PolymerParams.getInstance().getGameId());
        initInfo.setPackageId(PolymerParams.getInstance().getPackageId());
        initInfo.setGameId(PolymerParams.getInstance().getPfGameId());
        initInfo.setGameName(PolymerParams.getInstance().getGameName());
        initInfo.setPlanId(PolymerParams.getInstance().getTf_planId());
        initInfo.setLandS(getLandscape(context));
        initInfo.setxLocation(p.x);
        initInfo.setyLocation(p.y/2);

        instance.init(context, initInfo, new InitCallback() {

            @Override
            public void callback(int code, String msg) {
                Logger.d(TAG, "code:" + code + " msg:" + msg);
                if (code == 0) {
                    initListener.initSuc(null);
                } else {
                    initListener.initFailed("" + msg);
                }
            }
        });

        instance.setCommonQxSdkCallBack(new CommonQxCallBack() {
            @Override
            public void realNameOnFinish(String msg) {
                // 5: real-name authentication finished
                globalListener.onResult(5, msg);
            }
        });
    }

    @Override
    protected void onSetUrl(String url) {
        // The parent gets the URL first, and then UrlBuilder is given the same base.
        super.onSetUrl(url);
        UrlBuilder.getInstance().init(url);
    }

    @Override
    public void onPause(Activity context) {
        super.onPause(context);

        // Both timer tasks are cancelled while paused. stopReportPlaytime counts the time up to
        // now before cancelling.
        stopPush();
        stopReportPlaytime();

        MonitorManage.getInstance().onPause(context);

        Logger.d(TAG, "onPause");
        try {
            // This call hides the float view while paused, the same way hideFloatView does.
            // Exceptions from the channel manager are logged, not thrown.
            SdkCenterManger.getInstance().controlFlowView(context, false, false, false);
        } catch (Exception e) {
            Logger.Ex(TAG, e);
        }

    }

    @Override
    public void onResume(Activity context) {
        super.onResume(context);

        // The resumed activity replaces mActivity, which later dialogs and intents use.
        mActivity = context;
        // Order polling restarts only for a logged-in user. The play-time task always restarts,
        // unless canStopReportPlayTime blocks it.
        if (!TextUtils.isEmpty(userId)) {
            reportPush();
        }
        reportPlaytime(false);

        SdkCenterManger.getInstance().onResume(context);
        MonitorManage.getInstance().onResume(context);
        try {
            // The float view stays hidden until login. After login it comes back only if the game
            // was entered; otherwise this call leaves it alone.
            if (!CallbackResultService.isLogin) {
                SdkCenterManger.getInstance().controlFlowView(context, false, false, false);
            } else {
                if (hasEnterGame) {
                    SdkCenterManger.getInstance().controlFlowView(context, true, false, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showFloatView(Activity context) {
        SdkCenterManger.getInstance().controlFlowView(context, true, false, true);
    }

    @Override
    public void hideFloatView(Activity context) {
        SdkCenterManger.getInstance().controlFlowView(context, false, false, true);
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration config) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
    }

    @Override
    public void onRestart(Activity context) {
    }

    @Override
    public void onStart(Activity context) {
    }

    @Override
    public void onAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void onBackPressed(Activity context) {
    }


    @Override
    public void onStop(Activity context) {
    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
    }

    /**
     * Tears down what login set up: the change-user receiver, the channel manager, and the stored
     * uid. The uid is blanked in the default shared preferences with a synchronous commit. Every
     * step sits inside one try, so a failure skips the steps after it.
     */
    @Override
    public void onDestroy(Activity context) {
        Logger.d(TAG, "onDestroy");
        try {
            if (changeUserRevice != null) {
                context.getApplicationContext().unregisterReceiver(changeUserRevice);
                changeUserRevice = null;
            }
            SdkCenterManger.getInstance().doRelease(context);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("qianxi_uid", "");
            editor.commit();
        } catch (Exception e) {
            Logger.Ex(TAG, e);
        }
    }

    /**
     * Registers the change-user receiver once, records launch events, may seed the APK-bundled
     * account, and opens the channel login view. On code 0 it builds the verification map and
     * either verifies with the server or finishes with the cached result. Any other code fails the
     * login with the code and message.
     */
    @Override
    protected void loginChannel(final Activity context, final loginStateListener listener) {
        this.listener = listener;
        // The null check keeps repeated logins from registering the receiver twice. onDestroy
        // unregisters it and clears the field.
        if (changeUserRevice == null) {
            changeUserRevice = new ChangeUserRevicer();
            IntentFilter intentFilter = new IntentFilter("cn.game.change.user");
            intentFilter.addAction("cn.qianxi.sdk.pay.action");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getApplicationContext()
                        .registerReceiver(changeUserRevice, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(changeUserRevice, intentFilter);
            }
        }

        MonitorManage.getInstance().onLaunchApp(context);
        AdMonitorManage.getInstance().onLaunchApp(context);
        ApiClient.getInstance(context).userRegLog("", 1);
        useApkAccount(context);
        SdkCenterManger.getInstance().showloginView(context, new LoginCallback() {

            @Override
            public void callback(int code, String uid, String timestamp, String sign, String msg, int age, int adultStatus,int isVisitors) {
                Logger.d(TAG, "code:" + code + " userid:" + uid + " timer:" + timestamp + " sign:" + sign);
                if (code == 0) {
                    Map<String, String> map = new HashMap<>();
                    // userId is set before verification, so the register and login events recorded
                    // later carry this uid.
                    userId = uid;

                    map.put("realNameStatus", String.valueOf(adultStatus));
                    map.put("age", String.valueOf(age));
                    map.put("uid", uid);
                    map.put("time", timestamp);
                    map.put("sign", sign);
                    map.put("channel", getChannelName());
                    map.put("game_id", PolymerParams.getInstance().getGameId());
                    map.put("isVisitors", ""+isVisitors);
                    RhaRequest.checkAdStatus(uid);
                    // A cached result exists only when an earlier verification stopped for
                    // real-name entry. In that case it is reused instead of verifying again.
                    if (cacheServerLoginResult == null) {
                        loginFromPolymer(map);
                    } else {
                        loginSuc(cacheServerLoginResult);
                    }
                } else {
                    listener.onLoginFailed("code:" + code + " message:" + msg);
                }
            }
        });
    }


    /**
     * Seeds a session with the account and password bundled in PolymerParams, but only once per
     * install. The stored flag is set first, so later logins skip this even if the user changes
     * account.
     */
    private void useApkAccount(Activity activity) {
        boolean getAccount = SpUtils.getBooleanValue(activity, "is_get_apk_account");
        String account = PolymerParams.getInstance().getApk_account();
        String password = PolymerParams.getInstance().getApk_password();
        if (!getAccount && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            SpUtils.setBooleanValue(activity, "is_get_apk_account", true);

            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(account);
            userInfo.setUserPassword(password);
            UserManager.getInstance().saveUser(userInfo, activity);

            CallbackResultService.mSession = new Session();
            CallbackResultService.mSession.userName = account;
            CallbackResultService.mSession.password = password;
            Log.i(TAG, "useApkAccount: 使用apk的账号密码");
        }
    }

    /**
     * Verifies the channel login with the server and copies age, real-name status and visitor flag
     * from the map onto the result. It records a registration when the server marks the login as
     * register-and-login, and caches a copy. If the session needs real-name and the user has not
     * completed it, login is left pending and the real-name page is requested. Otherwise loginSuc
     * completes the login.
     */
    private void loginFromPolymer(Map<String, String> map) {
        RhaRequest.loginVerify(map, new ApiCallback<ServerLoginResult>() {
            @Override
            public void onSuccess(ServerLoginResult loginResult) {
                String age = map.get("age");
                String adultStatus = map.get("realNameStatus");
                String isVisitors = map.get("isVisitors");
                loginResult.setAge(age);
                loginResult.setAdultStatus(adultStatus);
                loginResult.setIsVisitors(isVisitors);
                Map<String, String> results = loginResult.getExt();
                if (results != null && !results.isEmpty() && results.get("type").equals("registerAndLogin")) {
                    Logger.d(TAG, "register");
                    MonitorManage.getInstance().collectRegister("zhanghao", userId);
                }
                cacheServerLoginResult = new ServerLoginResult(loginResult);
                if (null != CallbackResultService.mSession){
                    // When the session requires real-name (a non-zero config) and the status is
                    // not 1, the listener is not called yet. The cached copy lets a later login
                    // callback finish.
                    if (CallbackResultService.mSession.loginRealNameCfg != 0
                            && CallbackResultService.mSession.realNameStatus != 1) {
                        mHandler.sendEmptyMessage(HANDLER_ACTION_ASK_REALNAME);
                    }else{
                        loginSuc(loginResult);
                    }
                }else{
                    loginSuc(loginResult);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // With no listener nothing is reported, and the failure toast is skipped as well.
                if (listener != null) {
                    Logger.e(TAG, "loginFromPolymer 验证失败：" + code + " msg:" + msg);
                    UIUtil.toastShortOnMain(mActivity, msg);
                    listener.onLoginFailed("code:" + code + " message:" + msg);
                }
            }
        });
    }

    /**
     * Completes a login: notifies the listener, records the login, clears the stop flag, and
     * starts both timer tasks. It also uploads a 2000 ms login record, which is sent as 2 seconds.
     * The flag is cleared before reportPlaytime runs, because that method returns early while the
     * flag is set.
     */
    private void loginSuc(ServerLoginResult loginResult) {
        if (listener == null) {
            return;
        }
        listener.onLoginSuc(loginResult);

        MonitorManage.getInstance().collectLogin("zhanghao", userId);

        canStopReportPlayTime = false;

        reportPush();

        reportPlaytime(true);

        uploadAccountTimes(2 * 1000, true);

        String gameid = PolymerParams.getInstance().getPfGameId();
        // For this one platform game id the game counts as entered at login, so onResume shows the
        // float view without waiting for role data.
        if (Objects.equals(gameid, "523")) {
            hasEnterGame = true;
        }
        // The cache is dropped only after the listener has the result, so a later login verifies
        // again.
        cacheServerLoginResult = null;
    }

    /**
     * Hides the float view, clears hasEnterGame, and notifies the listener. userId is cleared only
     * when a listener exists. Once it is null, running timer tasks no longer count or upload until
     * the next login.
     */
    @Override
    protected void logoutChannel(Activity context, boolean isChangeAccount) {

        SdkCenterManger.getInstance().controlFlowView(mActivity, false, true, false);

        hasEnterGame = false;
        if (listener != null) {
            userId = null;
            listener.onLogout(isChangeAccount);
        }
    }

    @Override
    protected void submitChannelData(Activity context, FusionUserExtraData gameRoleInfo) {

        SdkCenterManger.getInstance().submitRoleData(context, gameRoleInfo);
        int type = gameRoleInfo.getDataType();
        // Level-up, enter-game and create-role data all mark the game as entered. Only enter-game
        // shows the float view right away.
        if(type == FusionUserExtraData.TYPE_LEVEL_UP || type == FusionUserExtraData.TYPE_ENTER_GAME || type == FusionUserExtraData.TYPE_CREATE_ROLE){
            hasEnterGame = true;
        }
        if (gameRoleInfo.getDataType() == FusionUserExtraData.TYPE_ENTER_GAME) {
            SdkCenterManger.getInstance().controlFlowView(context, true, true, false);
        }
    }

    /**
     * Builds a PayInfo from the game's order, with the game order id as callbackInfo and the
     * fusion order id as order_id. It attaches the encrypted pay URL and the order-check URL,
     * records the order, and opens the charge view. The result maps code 0 to onPaySuc and
     * anything else to onPayFail. After that, reportPay may record the payment.
     */
    @Override
    protected void payChannel(final Activity context, final FusionPayParams payInfo, final payListener listener) {
        PayInfo pay = new PayInfo();
        pay.setUid(userId);
        pay.setAmount(payInfo.getTotalPrice());
        pay.setCallbackInfo(payInfo.getOrderId());
        pay.setServerId(payInfo.getServerId() + "");
        pay.setServerName(payInfo.getServerName());
        pay.setRoleId(payInfo.getRoleId());
        pay.setRoleName(payInfo.getRoleName());
        pay.setTimesTamp(System.currentTimeMillis() + "");
        pay.setOrder_id(payInfo.getFusionOrder().getOrder_id());
        pay.setProducId(payInfo.getProductId());

        String payUrl = getPayUrl(pay);
        Logger.d(TAG, "url:" + payUrl);
        pay.setPayUrl(payUrl);
        pay.setPayOrderQuery(PolymerUrls.getInstance().getUrl(3, "order", "check_h5"));
        MonitorManage.getInstance().collectOrderId(context, payInfo.getFusionOrder().getOrder_id(), "", "CNY", payInfo.getTotalPrice());
        SdkCenterManger.getInstance().showChargeView(mActivity, pay, new ChargeCallback() {
            @Override
            public void callback(int code, String result) {
                Log.e("naf_sdk", result);
                Logger.d(TAG, "code:" + code + " msg:" + result);
                // A null listener returns here, which also skips reportPay.
                if (listener == null) {
                    Logger.d(TAG, "listener is null");
                    return;
                }
                if (code == 0) {
                    listener.onPaySuc("支付成功");

                } else {
                    listener.onPayFail("支付失败");
                }

                reportPay(context, payInfo, result);
            }
        });
    }

    /**
     * Parses the charge result JSON and records a payment only when equal_date is "1". Type 0 maps
     * to weixinpay, 12 to alipay, and any other type to an empty pay type. An amount of 0 returns
     * before money is read, so no payment is recorded. A missing equal_date defaults to "0", which
     * also records nothing.
     */
    private void reportPay(Activity context, FusionPayParams payInfo, String result) {
        String equalDate = "";
        float money = 0;
        String payType = "";
        String orderId = "";
        try {
            JSONObject order = new JSONObject(result);
            equalDate = order.optString("equal_date", "0");
            orderId = order.optString("orderId", "");
            int orderType = Integer.parseInt(order.optString("type", "0")
            );
            if (orderType == 0) {
                payType = "weixinpay";
            } else if (orderType == 12) {
                payType = "alipay";
            }
            float amount = (float) order.optDouble("amount", 0);
            Log.e("Fusion_sdk", "currencyAmount: " + amount);
            if (amount == 0) {
                return;
            }
            money = (float) order.optDouble("money", 0);
            Logger.e("Fusion_sdk", orderId + "---" + payType + "---" + amount + "-----money:" + money + "----float" + money);

        } catch (Exception e) {
            Log.e("Fusion_sdk", "reportPay: "  + e.toString());
            e.printStackTrace();
        }

        // Only report when the server marks the payment as matching ("1")
        if ("1".equals(equalDate)) {
            MonitorManage.getInstance().collectPay(context, payInfo.getProductDesc(), payInfo.getProductName(), payInfo.getProductId(), payInfo.getBuyNum(), orderId, payType, "CNY", money, true);
        }
    }

    /**
     * Builds the pay request from the channel head info and signs it with MD5. The signed string
     * is uid, server_id, server_name, role_id, callback_info, notify_url, timestamp and app_key
     * joined with no separators. The JSON of all fields is stored on payInfo and encrypted with a
     * key derived from the current time in seconds. That time goes into the URL as ts, so the key
     * can be derived again from the URL alone.
     */
    private String getPayUrl(PayInfo payInfo) {
        Map<String, String> head = PolymerApiUtil.getHeadInfo(getChannelName(), getChannelVersion());
        head.put("uid", payInfo.getUid());
        head.put("server_id", payInfo.getServerId() + "");
        head.put("server_name", payInfo.getServerName());
        head.put("role_id", payInfo.getRoleId());
        head.put("user_name", payInfo.getRoleName());
        // fee and the head fields are read from payInfo, so callback_info here is the fusion order
        // id and cpOrderId is the game's order id.
        head.put("fee", payInfo.getAmount() + "");
        head.put("callback_info", payInfo.getOrder_id());
        head.put("cpOrderId", payInfo.getCallbackInfo());
        head.put("timestamp", payInfo.getTimesTamp());
        head.put("sdk", "android");
        String udid = head.get("deviceId");
        head.put("device", udid);
        head.put("app_name", mActivity.getPackageName());
        // The notify URL is the base URL followed by the channel name and "_notify.php".
        String notifyUrl = String.format(Locale.CHINA, "%s%s_notify.php", getBaseUrl(), channelName);
        head.put("notify_url", notifyUrl);
        String gameid = PolymerParams.getInstance().getPfGameId();
        head.put("game_id", gameid);
        String appkey = PolymerParams.getInstance().getAppKey();
        head.put("app_key", appkey);
        String rawstring = head.get("uid") + head.get("server_id") + head.get("server_name") + head.get("role_id")
                + head.get("callback_info") + head.get("notify_url") + head.get("timestamp") + head.get("app_key");
        String sign = EncoderUtil.encodeByMD5(rawstring);
        head.put("sign", sign);
        String message = new Gson().toJson(head);
        payInfo.setRequestInfo(message);
        // This ts is in seconds, while the signed timestamp from payChannel is in milliseconds.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        String time = EncoderUtil.encodeByMD5(timestamp);
        // myKey is eight copies of the digest. If the digest is 32 characters, the picks fall at
        // indexes 0, 5 and so on up to 75, all inside the first three copies.
        String myTime = time + time;
        String myKey = myTime + myTime + myTime + myTime;
        // Key is every 5th char of the repeated MD5 of the timestamp, up to 16 chars
        String appsecretstr = new String();
        for (int i = 0; i <= myKey.length() - 1; ) {
            if (appsecretstr.length() < 16) {
                appsecretstr += myKey.charAt(i);
                i += 5;
            } else {
                break;
            }
        }

        String p = Encryption.encrypt(message, appsecretstr);
        StringBuffer url = new StringBuffer();
        String baseUrl = PolymerUrls.getInstance().getUrl(0, "?");
        // If PolymerUrls gives no pay base, the fixed pay endpoint is used instead, provided that
        // constant is set.
        if (TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(PolymerUrls.PARPY_URL)) {
            baseUrl = PolymerUrls.PARPY_URL + "/v1/pay?";
        }
        url.append(baseUrl);
        url.append("&p=" + p);
        url.append("&ts=" + timestamp);
        return url.toString();
    }

    /**
     * Opens the channel exit view and returns true at once. The user's choice reaches the listener
     * later: code 0 calls clickConfirm, anything else calls clickCancel.
     */
    @Override
    protected boolean exitChannel(Activity context, dialogListener listener) {
        SdkCenterManger.getInstance().showExitView(context, new ExitCallback() {
            @Override
            public void onFinish(String msg, int code) {
                Logger.d(TAG, "code:" + code + " msg:" + msg);
                if (code == 0) {
                    // The exit event is recorded for every channel except the one this manifest
                    // channel name matches.
                    String channel_name = ManifestUtil.getMetaString(context, FusionCommonSdk.getKey() + "_channel_name");
                    if (!"dqtaptap".equals(channel_name)) {
                        MonitorManage.getInstance().onExit(context);
                        Logger.e(TAG, "dqtaptap跳过监控");
                    }

                    listener.clickConfirm();
                } else {
                    listener.clickCancel();
                }
            }
        });
        return true;
    }

    /**
     * Returns false for a null context. Otherwise it reads the orientation from mActivity's
     * configuration, and any orientation other than landscape, including undefined, gives false.
     */
    protected boolean getLandscape(Context context) {
        if (context == null) {
            return false;
        }
        boolean isLand = false;
        Configuration cf = mActivity.getResources().getConfiguration();
        int ori = cf.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            isLand = false;
        }
        return isLand;
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public String getChannelVersion() {
        return "2.3";
    }

    @Override
    public void uploadAccountTimes(Activity context, long times) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    /**
     * After the parent runs, the callback gets the channel manager's current real-name flag and
     * age.
     */
    @Override
    public void onGetRealNameInfo(Activity context, RealNameCallback realNameCallback) {
        super.onGetRealNameInfo(context, realNameCallback);
        if (realNameCallback != null) {
            realNameCallback.onGetRealNameResult(SdkCenterManger.getInstance().isRealName(), SdkCenterManger.getInstance().getUserAge());
        }
    }

    /**
     * Runs at application start, so the channel id and name come from the manifest before any
     * activity exists. initChannel reads them again later.
     */
    @Override
    public void onCreate(Application application) {
        Logger.d(TAG, "application  onCreate");
        initChannelInfo(application);
        SdkCenterManger.getInstance().onAppCreate(application);
    }

    /**
     * Reads the metadata keys "<key>_channel_id" and "<key>_channel_name", and falls back to the
     * current values when a key is absent. The logger is set up with the resulting name. Only
     * NameNotFoundException is caught.
     */
    private void initChannelInfo(Application application) {
        String key = FusionCommonSdk.getKey();
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            channelId = appInfo.metaData.getInt(String.format(Locale.CHINA, "%s_channel_id", key), channelId);
            channelName = appInfo.metaData.getString(String.format(Locale.CHINA, "%s_channel_name", key), channelName);

            LoggerManager.get().init(channelName, getChannelVersion());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reacts only to the change-user action: it logs the user out as an account change and hides
     * the float view. The pay action it is also registered for is ignored. createDialog sends the
     * change-user broadcast, limited to this package.
     */
    private class ChangeUserRevicer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "cn.game.change.user")) {
                Logger.d(TAG, "ChangeUserRevicer onReceive");
                if (listener == null) {
                    return;
                }
                listener.onLogout(true);
                SdkCenterManger.getInstance().controlFlowView(mActivity, false, true, false);
            }
        }
    }


    /**
     * Cancels any earlier polling task before scheduling a new one, so at most one polls at a
     * time. The first poll comes 60 seconds after scheduling.
     */
    private void reportPush() {
        if (pushCollectRunnable != null) {
            pushCollectRunnable.cancel();
        }
        getTimer().scheduleAtFixedRate(pushCollectRunnable = buildCollectTimerTask(), 60 * 1000, 60 * 1000);
    }

    private void stopPush() {
        if (pushCollectRunnable != null) {
            pushCollectRunnable.cancel();
            pushCollectRunnable = null;
        }
    }

    /**
     * Restarts the play-time task unless stopped for good. Resetting a non-zero stamp to now keeps
     * the paused gap from counting. On first use the stamp is zero, so caculateTime starts the
     * clock from zero instead. isDelay is not read here.
     */
    protected void reportPlaytime(boolean isDelay) {
        if (canStopReportPlayTime) {
            return;
        }
        // The clock starts again here: the time since stopReportPlaytime (paused) is not play.
        if (lastAddReportTimestamp != 0) {
            lastAddReportTimestamp = System.currentTimeMillis();
        }
        caculateTime();
        if (reportPlaytimeRunable != null) {
            reportPlaytimeRunable.cancel();
        }
        getTimer().scheduleAtFixedRate(reportPlaytimeRunable = buildReportTimerTask(), 100, PLAYE_TIME_INTERVAL);
    }

    /**
     * caculateTime runs before cancelling, so the time up to the pause is kept in playTimestamp
     * for the next upload.
     */
    private void stopReportPlaytime() {
        caculateTime();
        if (reportPlaytimeRunable != null) {
            reportPlaytimeRunable.cancel();
            reportPlaytimeRunable = null;
        }
    }

    /**
     * Records a pushed order as placed, then schedules pushPay with the same JSON 20 seconds later
     * on the main thread. Type 12 maps to alipay and anything else to weixinpay. A malformed JSON
     * is logged, and then neither the order nor the pay step happens.
     */
    private void pushCollect(String collectOrder) {

        Activity activity = ActivityMgr.INST.getLastActivity();
        if (activity == null){
            return;
        }

        try {
            JSONObject order = new JSONObject(collectOrder);
            String orderId = order.optString("order_id", "");
            int orderType = Integer.parseInt(order.optString("type", "0"));
            String payType = "weixinpay";
            if (orderType == 0) {
                payType = "weixinpay";
            } else if (orderType == 12) {
                payType = "alipay";
            }
            int amount = order.optInt("amount", 0);
            String currencyType = order.optString("currency_type", "CNY");
            String productDesc = order.optString("product_desc", "");
            String productName = order.optString("product_name", "");
            String productId = order.optString("product_id", "0");
            int productCount = order.optInt("product_count", 0);
            Log.d("push collectOrderId", orderId + "---" + payType + "---" + amount);

            MonitorManage.getInstance().collectOrderId(activity, orderId, payType, currencyType, amount);

            Message message = Message.obtain();
            message.what = HANDLER_ACTION_PAY;
            message.obj = collectOrder;
            mHandler.sendMessageDelayed(message, 20 * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the pushed order as paid with its product fields. Type 12 maps to alipay and
     * anything else to weixinpay. It returns without recording if no activity is in the foreground
     * when the delayed message arrives.
     */
    private void pushPay(String payOrder) {

        Activity activity = ActivityMgr.INST.getLastActivity();
        if (activity == null){
            return;
        }

        try {
            JSONObject order = new JSONObject(payOrder);
            String orderId = order.optString("order_id", "");
            int orderType = Integer.parseInt(order.optString("type", "0"));
            String payType = "weixinpay";
            if (orderType == 12) {
                payType = "alipay";
            }
            int amount = order.optInt("amount", 0);
            String currencyType = order.optString("currency_type", "CNY");
            String productDesc = order.optString("product_desc", "");
            String productName = order.optString("product_name", "");
            String productId = order.optString("product_id", "0");
            int productCount = order.optInt("product_count", 0);
            Log.d("push collectPay", orderId + "---" + payType + "---" + amount);

            MonitorManage.getInstance().collectPay(activity, productDesc, productName, productId, productCount, orderId, payType, currencyType, amount, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Bound to the main looper so that dialogs, activity starts and delayed pay records sent from
     * timer threads and network callbacks run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ACTION_PAY:
                    pushPay(msg.obj.toString());
                    break;
                case HANDLER_ACTION_TOAST:
                    UserOnlineTimeEntry entry = (UserOnlineTimeEntry) msg.obj;
                    createDialog(entry);
                    break;
                case HANDLER_ACTION_ASK_REALNAME:
                    // Opens LoginActivity with type 2 and from_type 0 to request real-name entry
                    // for the pending login.
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.putExtra("from_page", "");
                    intent.putExtra("from_type", 0);
                    intent.putExtra("type", 2);
                    mActivity.startActivity(intent);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Shows the anti-addiction message, taken from data on code 0 and from the top-level message
     * otherwise. On OK, an unverified user with a forced_logout value other than -1 is sent to
     * identity entry, and the play-time task stops. Otherwise the dialog simply closes while
     * surplus time is at least 1. With no time left, one game id ends the process and any other id
     * broadcasts change-user, which logs the user out.
     */
    private void createDialog(UserOnlineTimeEntry entry) {
        String msgStr = "";

        if (entry.getCode() == 0) {
            msgStr = entry.getData().getMsg();
        } else {
            msgStr = entry.getMsg();
        }
        AntiAddictionDialog dialog = new AntiAddictionDialog(mActivity, msgStr, "确定");
        dialog.setListener(new AntiAddictionDialog.Listener() {
            @Override
            public void clickOk(Dialog dialog) {
                if(entry.getForced_logout()!=-1 && CallbackResultService.mSession.realNameStatus==0){
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.putExtra("from_page", "ask_identify");
                    intent.putExtra("type", 2);
                    intent.putExtra("from_type", 2);
                    intent.putExtra("close_type",entry.getForced_logout());
                    mActivity.startActivity(intent);
                    // A forced_logout of 0 keeps play-time reporting blocked until the next
                    // loginSuc. Other values let the next reportPlaytime call restart it.
                    if(entry.getForced_logout()==0){
                        canStopReportPlayTime=true;
                    }else{
                        canStopReportPlayTime=false;
                    }
                    stopReportPlaytime();
                }else{
                    if (entry.getSurplus_time() >= 1) {
                        return;
                    }
                    String game_id = PolymerParams.getInstance().getGameId();
                    if ("193".equals(game_id)) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("cn.game.change.user");
                        intent.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(intent);
                    }
                }
            }
        });
        dialog.show();
    }
    
}
