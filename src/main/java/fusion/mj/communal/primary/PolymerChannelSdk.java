/*
 * Connects a game to one channel SDK. Subclasses supply the channel steps (initChannel,
 * loginChannel, payChannel, logoutChannel, exitChannel, submitChannelData), and this base class
 * wraps them with shared checks, server requests and callbacks to the game's FusionsdkListener.
 * Initialization runs initModule, then goChannelInit, which waits for the URL future off the main
 * thread, then initChannel, listener.initSuc, connectServer, an optional notice page,
 * notifyInitSuc with its update check, and finally globalListener.initSuc. Login goes through
 * loginChannel, then loginVerify, then notifyLoginSuc, which builds the JSON handed to the game
 * and schedules post-login checks on the main-thread handler. Flags such as hasInitSuccess,
 * hasLogin, hasLimit, isBan and isUpdateApk, plus the cached user id, login JSON and cp order id,
 * are state shared by all of these paths.
 */
package fusion.mj.communal.primary;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.valtato.monitor.sdk.AdMonitorListener;
import com.valtato.monitor.sdk.AdMonitorManage;
import com.valtato.monitor.sdk.MonitorManage;
import com.google.gson.Gson;

import fusion.mj.communal.bean.BaseOrderId;
import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.bean.IOrder;
import fusion.mj.communal.bean.IResponse;
import fusion.mj.communal.bean.InitResult;
import fusion.mj.communal.bean.ProtocolInfo;
import fusion.mj.communal.bean.ServerLoginResult;
import fusion.mj.communal.bean.UrlResult;
import fusion.mj.communal.element.FusionChaActivity;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.net.check.NetSubscribe;
import fusion.mj.communal.net.check.NetType;
import fusion.mj.communal.net.check.NetWorkManager;
import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.primary.listenercallbacks.ApiCallback;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.primary.listenercallbacks.IverifyListener;
import fusion.mj.communal.primary.listenercallbacks.PageFinishListener;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.primary.listenercallbacks.payListener;
import fusion.mj.communal.ui.NoticeDialog;
import fusion.mj.communal.update.DownLoadService;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.CrashHandler;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.FOtherUtil;
import fusion.mj.communal.utils.various.GsonUtil;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.communal.utils.various.NetWorkUtils;
import fusion.mj.communal.utils.various.PhoneInfo;
import fusion.mj.communal.utils.various.ResUtils;
import fusion.mj.communal.utils.various.SharePreferencesUtil;
import fusion.mj.communal.utils.various.ThreadManager;
import fusion.mj.communal.utils.various.UIUtil;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * 所有渠道操作的抽象类,将公共的操作逻辑抽离,各渠道继承该类,实现自己渠道sdk的各种操作实现
 */
public abstract class PolymerChannelSdk implements CommonInterface, ActivityCallback {
    /**
     * Last activity passed to initModule. Handler cases, toasts, dialogs and receivers all use it,
     * so it is null until initModule has run.
     */
    private Activity activity;
    public static String TAG = "f_sdk";
    private Map<String, String> initOtherParam;
    /**
     * The URL request starts when the object is built, so it can already be in flight before
     * initModule. goChannelInit sets the field to null after use and creates a new future when it
     * finds null.
     */
    private Future<UrlResult> defaultGetUrlFuture = RhaRequest.getUrlFuture();
    private boolean isUpdateApk = false;
    private boolean getUrlSuccess = false;
    private boolean isBan = false;
    private boolean isNetworkAvailable = true;
    /**
     * Counts initModule calls and resets to 0 only in listener.initSuc. Example: on the fourth
     * call while offline and not yet initialized, 4 > 3 shows the network toast; from the eleventh
     * call on, every call stops at the hard limit until a channel init succeeds.
     */
    private int initTryTimes = 0;
    /**
     * Set only when the server init result succeeds in connectServer. Until then login retries
     * init, pay and submitData refuse to run, and exit falls back to the built-in dialog.
     */
    private boolean hasInitSuccess = false;
    /**
     * Counts login calls made before init succeeded; login resets it to 0 once hasInitSuccess is
     * true.
     */
    private int loginTryTimesWithoutInitSuccess = 0;
    private String moduleName;
    private SdkRevicer sdkRevicer;

    /**
     * One timer shared through getTimer with every ForbidsCheck this object creates.
     */
    private Timer mTimer = new Timer();

    //更新检查
    private CheckUpdate checkUpdate;

    /**
     * Created on the first successful login and reused after that; onLogout removes its heartbeat
     * and clears it.
     */
    private ForbidsCheck forbidsCheck;

    /*********begin::sdk生命周期****/
    @Override
    public void initModule(final Activity activity, FusionsdkListener listener) {
        FLogger.d(TAG, "开始初始化sdk");
        // The game listener and activity are stored before the subclass onCreate hook runs, so the
        // hook can already see both.
        globalListener = listener;
        this.activity = activity;
        onCreate(activity);
        initTryTimes++;
        isNetworkAvailable = NetWorkUtils.isNetworkAvailable(activity);
        // The offline check comes before the receiver registration, so a call stopped here
        // registers nothing and starts no init.
        if (!isNetworkAvailable && (initTryTimes > 3) && !hasInitSuccess) {
            Toast.makeText(activity, "请检查网络后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Hard limit independent of network state: once initTryTimes passes 10, only a successful
        // channel init (which resets the counter) lets initModule get further.
        if (initTryTimes > 10) {
            Toast.makeText(activity, "请关闭游戏，检查网络后打开重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The receiver is registered only once per instance, even over repeated initModule calls.
        // onDestroy unregisters it and sets the field back to null so a later init can register it
        // again.
        if(sdkRevicer == null) {
            sdkRevicer = new SdkRevicer();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.game.sdk.init");
            filter.addAction("cn.game.sdk.exit");
            filter.addAction("cn.game.sdk.recharge");

            // From API 26 the overload with flags is used, and RECEIVER_NOT_EXPORTED keeps these
            // actions from being delivered by other apps.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.getApplicationContext().registerReceiver(sdkRevicer, filter, Context.RECEIVER_NOT_EXPORTED);
            }else{
                activity.getApplicationContext().registerReceiver(sdkRevicer, filter);
            }
        }
        // Registers this object with the network manager; the @NetSubscribe method
        // _onNetworkStatus reacts to changes, and onDestroy unregisters it.
        NetWorkManager.getDefault().init(activity.getApplication());
        NetWorkManager.getDefault().registerObserver(this);

        CrashHandler.getInstance().tryReportLog(getChannelName(), getChannelVersion());

        // The policy request runs on its own and does not block channel init, which starts right
        // after.
        setInitPolicy();
        goChannelInit();
    }

    private void setInitPolicy() {
        // Runs only when isTodayTrigger returns true for the "policy" key. Success writes both
        // URLs to the "bqi_user_shell" preferences, while errors and exceptions are swallowed and
        // leave the previous values in place.
        if (FOtherUtil.isTodayTrigger(activity.getApplicationContext(), "policy")) {
            try {
                String rhaUrl = PolymerParams.getInstance().getRhUrl();
                String policyUrl = PolymerUrls.getInstance().getUrl(rhaUrl, "api_url", "get_before");
                PolymerApiUtil.asyncPostNafCommonApi(getChannelName(), getChannelVersion(), policyUrl, null,
                        new ResponseListener<ProtocolInfo>() {
                            @Override
                            public void onResponse(ProtocolInfo response) {

                                SharedPreferences sp = activity.getSharedPreferences("bqi_user_shell", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("agreement_url", response.getBe_protocol());
                                edit.putString("private_url", response.getBe_privacy());
                                edit.apply();
                            }
                        }, new ResponseErrorListener() {
                            @Override
                            public void onErrorResponse(Exception e) {

                            }
                        }
                );
            } catch (Exception e) {

            }
        }
    }

    /**
     * Static, so one automatic retry after a failed URL fetch is allowed per process, shared by
     * every instance.
     */
    private static boolean hasInitAgain;

    private void goChannelInit() {
        // Once the URLs were fetched, later calls initialize the channel directly on the calling
        // thread and skip the network step.
        if (getUrlSuccess) {//如果第一次就成功了,则不再请求
            initChannel(activity, listener);//没有拿到就不初始化
            defaultGetUrlFuture = null;
            return;
        }
        // Future.get blocks, so the wait runs on the network IO pool rather than the main thread.
        ThreadManager.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                if (defaultGetUrlFuture == null) {
                    defaultGetUrlFuture = RhaRequest.getUrlFuture();
                }
                UrlResult urlResult = null;
                try {
                    urlResult = defaultGetUrlFuture.get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                // Only a non-null result with code 0 counts as success; an exception from get
                // leaves urlResult null and takes the failure branch.
                if (urlResult != null && urlResult.getCode() == 0) {
                    String rhaUrlStr = urlResult.buildJson();
                    onSetUrl(rhaUrlStr);
                    getUrlSuccess = true;
                    // initChannel is posted to the UI thread because this runnable runs on a
                    // worker thread.
                    UIUtil.runUI(activity, new Runnable() {//主线程进行init
                        @Override
                        public void run() {
                            initChannel(activity, listener);//没有拿到就不初始化
                        }
                    });

                } else {
                    getUrlSuccess = false;
                    // The game is told about the failure before the single retry, so a retry that
                    // later succeeds can follow an initFailed callback.
                    channelInitFail("读取配置失败");
                    try {
                        if(!hasInitAgain){
                            Log.e(TAG,"run: 进行第二次尝试初始化");
                            hasInitAgain = true;
                            // Sleeps on the worker thread for 1.5 s, then calls goChannelInit
                            // again, which queues a new task.
                            Thread.sleep(1500);
                            goChannelInit();
                        }
                    } catch (Exception e) {}
                }
                // Clearing the future makes the next goChannelInit request the URLs again instead
                // of reading a finished result.
                defaultGetUrlFuture = null;
            }
        });
    }

    @NetSubscribe(netType = NetType.AUTO)
    public void _onNetworkStatus(NetType netType) {
        // WIFI and MOBILE mark the network available and, after more than 3 init attempts without
        // success, restart goChannelInit. NONE only marks it unavailable.
        switch (netType) {
            case WIFI:
            case MOBILE:
                isNetworkAvailable = true;
                if ((initTryTimes > 3) && !hasInitSuccess) {
                    goChannelInit();
                }
                break;
            case NONE:
                isNetworkAvailable = false;
                break;
        }
    }

    /**
     * Handles the three in-app actions registered in initModule. "init" re-runs initChannel,
     * "exit" opens the exit flow, and a "recharge" broadcast whose action extra is "result"
     * reports a pay failure for the cached order. Status defaults to 0 when the extra is missing,
     * so such a broadcast counts as a failure. The cached order id is cleared afterwards, so later
     * results for the same order are ignored.
     */
    private class SdkRevicer extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Objects.equals(intent.getAction(), "cn.game.sdk.init")){
                initChannel(activity, listener);
            }else if(Objects.equals(intent.getAction(), "cn.game.sdk.exit")){
                exit(activity);
            }else if (Objects.equals(intent.getAction(), "cn.game.sdk.recharge")){
                String action = intent.getStringExtra("action");
                if ("result".equals(action)){
                    int payStatus = intent.getIntExtra("status", 0);
                    String message = intent.getStringExtra("message");
                    if(payStatus == 0 && cacheCpOrderId != null){
                        globalListener.onPayFail(getRmsg(message, cacheCpOrderId));
                        cacheCpOrderId = null;
                    }
                }
            }
        }
    }


    /**
     * Hook that receives the URL result as JSON, built by UrlResult.buildJson, before initChannel
     * runs; it does nothing by default.
     */
    protected void onSetUrl(String rhaUrlStr) {
    }

    /**
     * No-op hook run at the start of every initModule call, including retries.
     */
    protected void onCreate(Activity activity) {
    }

    protected abstract void onCreate(Application application);

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
    }

    /**
     * Undoes what initModule set up: the network observer, the broadcast receiver and a running
     * update check. It then stops the download service, and a failure there is only printed.
     */
    @Override
    public void onDestroy(Activity activity) {
        NetWorkManager.getDefault().unRegisterObserver(this);
        if (sdkRevicer != null) {
            activity.getApplicationContext().unregisterReceiver(sdkRevicer);
            sdkRevicer = null;
        }
        if (checkUpdate != null) {
            checkUpdate.onCancel();
            checkUpdate = null;
        }

        FLogger.d(TAG, "onDestroy=======");
        try {
            activity.stopService(new Intent(activity, DownLoadService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after channel init, from channelInitSuccess, and from login while isBan is set. Each
     * call also queues another TF data update 2 s later.
     */
    private void connectServer() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(TYPE_UPDATE_TF_DATA, 2000);
        }
        RhaRequest.getInitResult(activity, new ApiCallback<InitResult>() {
            @Override
            public void onSuccess(InitResult initResult) {
                FLogger.v(TAG, "公告内容1 init_notice == " + initResult.getInit_notice());
                // hasInitSuccess is set even when the server bans, so a later login reaches the
                // isBan branch and asks the server again instead of retrying init.
                hasInitSuccess = true;
                isBan = initResult.isBan();
                if (initResult.getInit_notice() == null) {
                    FLogger.v(TAG, "没有配置公告 init_notice == null");
                    notifyInitSuc();
                } else {//有公告时先展示公告页,关闭后再回调初始化成功
                    NoticeActivity.startInitAnnouncementActivity(activity, initResult.getInit_notice().getNotice_cfg(),
                            initResult.getInit_notice().getType_id(), new PageFinishListener() {
                        @Override
                        public void pageFinish() {
                            notifyInitSuc();
                        }
                    });
                }
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                channelInitFail(failMsg);
            }
        });


    }

    /**
     * The game's initSuc is sent only from unUpdate. When onUpdate fires, isUpdateApk stays true,
     * which blocks login and pay, and no initSuc is sent from here. "ext" holds Map.toString of
     * the channel params, e.g. {appId=1}, not JSON, and is "" when the channel passed none.
     */
    private void notifyInitSuc() {
        FLogger.i(TAG, "回调cp  sdk初始化成功");
        checkUpdate = new CheckUpdate(getChannelName(), getChannelVersion(), new CheckUpdate.Listener() {
            @Override
            public void onUpdate() {
                isUpdateApk = true;
            }

            @Override
            public void unUpdate() {
                isUpdateApk = false;
                if (globalListener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("agreement_url", SharePreferencesUtil.getString(activity, "agreement_url"));
                    map.put("private_url", SharePreferencesUtil.getString(activity, "private_url"));
                    map.put("ext", initOtherParam == null ? "" : initOtherParam.toString());
                    globalListener.initSuc(new Gson().toJson(map));
                }
            }
        });
        checkUpdate.check();
    }

    /**
     * Passed to initChannel. Only initSuc resets initTryTimes and stores the channel params before
     * contacting the server.
     */
    private initListener listener = new initListener() {
        @Override
        public void initSuc(Map<String, String> params) {
            FLogger.i(TAG, "渠道sdk初始化成功 :" + ((params != null) ? params.toString() : "null"));
            initTryTimes = 0;
            initOtherParam = params;
            connectServer();
        }

        @Override
        public void initFailed(String msg) {

            FLogger.i(TAG, "回调cp 渠道sdk初始化失败:" + msg);
            // initFailed is posted to the UI thread so the game receives it on the main thread
            // whichever thread the channel used.
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.initFailed("渠道初始化失败:" + msg);
                }
            });

        }
    };

    /**************************sdk声明周期结束*************************/
    /******************************登录相关************************/

    private static final int TYPE_SHOW_DOWNTIME_DIALOG = 100;
    private static final int TYPE_SHOW_INIT_DIALOG = 101;
    private static final int TYPE_SHOW_UPDATE_DIALOG = 102;
    private static final int TYPE_CHECK_PACKAGE = 103;
    private static final int TYPE_AFTER_LOGIN = 104;
    private static final int TYPE_ASK_LOGIN = 106;
    private static final int TYPE_UPDATE_TF_DATA = 107;

    /**
     * Also used as the request code for the startActivityForResult call in the handler.
     */
    private static final int TYPE_CHA_PAY = 200;
    private static final int TYPE_PAY_CHANNEL = 300;

    /**
     * Set by notifyLoginSuc and cleared by logout callbacks, exit confirmation and sub-package
     * restriction; login, logout and pay read it.
     */
    private boolean hasLogin = false;
    /**
     * Set only by a type 1 sub-package restriction. Nothing in this class clears it, so login
     * stays blocked for the rest of this instance's life.
     */
    private boolean hasLimit = false;
    protected FusionsdkListener globalListener;
    /**
     * Runs on the main looper, so every case below runs on the UI thread. Results from network
     * callbacks arrive here through sendMessage.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case TYPE_SHOW_DOWNTIME_DIALOG:
                    String notice = (String) msg.obj;
                    // An empty or null notice falls back to a default stop message.
                    if (TextUtils.isEmpty(notice)) {
                        notice = "服务器停机中...";
                    }
                    NoticeDialog noticeDialog = new NoticeDialog(activity,
                            "公告", notice, "", null);
                    noticeDialog.show(1);
                    break;
                case TYPE_SHOW_INIT_DIALOG:
                    InitResult.InitNotice initNotice = (InitResult.InitNotice) msg.obj;
                    String title = initNotice.getTitle();
                    String contentStr = initNotice.getContent();
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(contentStr)) {
                        // Show type 2 is used when the server banned this session, type 1
                        // otherwise; the dialog is skipped unless both title and content are
                        // present.
                        int type = isBan ? 2 : 1;
                        NoticeDialog initDialog = new NoticeDialog(activity,
                                title, contentStr, "", null);
                        initDialog.show(type);
                    }
                    break;
                case TYPE_UPDATE_TF_DATA:
                    RhaRequest.updateTfData();
                    break;
                case TYPE_ASK_LOGIN:
                    // Comes from the 3 s delay in login; login checks hasInitSuccess again and may
                    // queue another retry.
                    login(activity);
                    break;
                case TYPE_AFTER_LOGIN:
                    new AfterLogin(getUser_id(), getChannelName(), getChannelVersion()).doAction();
                    break;
                case TYPE_CHECK_PACKAGE:

                    new SubPackageController(subControllerlistener).check(activity, getChannelName(), getChannelVersion());
                    break;
                case TYPE_CHA_PAY:
                    // Array layout from pay: [0] payment URL, [1] platform order id, [2] game (cp)
                    // order id.
                    String[] arrays = (String[]) msg.obj;
                    // The pay activity gets the game listener through a static setter before it
                    // starts, so it can report results itself.
                    FusionChaActivity.setINafsdkListener(globalListener);
                    try {
                        Intent intent = new Intent(activity, FusionChaActivity.class);
                        intent.putExtra("url", arrays[0]);
                        intent.putExtra("naf_orderId", arrays[1]);
                        intent.putExtra("cp_orderId", arrays[2]);
                        intent.putExtra("channel_id",getChannelId());
                        intent.putExtra("channel_name",getChannelName());
                        activity.startActivityForResult(intent, TYPE_CHA_PAY);
                    } catch (Exception e) {
                        FLogger.Ex(TAG, e);
                    }
                    break;
                case TYPE_PAY_CHANNEL:
                    FusionPayParams payParams = (FusionPayParams) msg.obj;
                    // The game's order id is cached before the channel pay starts, so
                    // MyPayListener can attach it to the result.
                    cacheCpOrderId = payParams.getOrderId();
                    payChannel(activity, payParams, new MyPayListener());
                    break;
            }
        }
    };

    /**
     * 分包检测结果: 1 限制登录并登出, 2 直接结束进程
     */
    private SubPackageController.Listener subControllerlistener = new SubPackageController.Listener() {
        // Type 1 blocks further logins and logs the game out with isForceLogout false. Type 2 ends
        // the process at once. Any other type does nothing.
        @Override
        public void onRestrict(int type, String msg) {
            if (type == 1) {
                if (TextUtils.isEmpty(msg)) {
                    UIUtil.toastShortOnMain(activity, "游戏异常，请咨询开发商...");
                } else {
                    UIUtil.toastShortOnMain(activity, msg);
                }
                hasLimit = true;
                hasLogin = false;
                if (globalListener != null) {
                    globalListener.onLogout(false);
                }
            } else if (type == 2) {
                Log.e("sdk", "subControllerlistener exit by sdk");
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    };

    /**
     * Builds the result string sent to the game, e.g. rmsg "ok" and orderId "A1" give
     * {"orderId":"A1","ext":"ok"}. With org.json, a null value removes the key, so a null message
     * leaves only orderId.
     */
    private String getRmsg(String rmsg, String orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("ext", rmsg);
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
        }

        return jsonObject.toString();
    }


    /**
     * Holds one pending order at a time: a new pay overwrites it, and the first result for it
     * clears it, so repeated results are dropped.
     */
    private String cacheCpOrderId;
    /**
     * first counts how many times the cached login result was replayed, and second holds the login
     * JSON sent to the game.
     */
    private Pair<Integer, String> cacheLoginDatas;

    /**
     * Both results are posted to the UI thread, and the cached order id is read and cleared there,
     * in the same thread as the broadcast-based failure path.
     */
    private class MyPayListener implements payListener {

        @Override
        public void onPaySuc(String rmsg) {
            FLogger.w(TAG, "回调cp 支付成功:" + rmsg);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    if (cacheCpOrderId != null) {
                        globalListener.onPaySuc(getRmsg(rmsg, cacheCpOrderId));
                        cacheCpOrderId = null;
                    }
                }
            });
        }

        @Override
        public void onPayFail(String rmsg) {
            FLogger.w(TAG, "回调cp 支付失败:" + rmsg);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    if (cacheCpOrderId != null) {
                        globalListener.onPayFail(getRmsg(rmsg, cacheCpOrderId));
                        cacheCpOrderId = null;
                    }
                }
            });

        }
    }


    /**
     * 渠道登录成功之后本结果的回调
     */
    private loginStateListener iloginStateListener = new loginStateListener() {
        @Override
        public void onLoginSuc(Map<String, String> channelLoginResult, IverifyListener listener) {
            FLogger.i(TAG, "渠道登录成功,开始验证...");
            // The channel supplied raw login data, so the platform server verifies it before the
            // game hears of a login.
            loginVerify(channelLoginResult, listener);
        }

        @Override
        public void onLoginSuc(ServerLoginResult result) {
            // The channel already holds a server-verified result, so verification is skipped and
            // no extra fields are added.
            notifyLoginSuc(result, null);
        }

        @Override
        public void onLoginFailed(String msg) {
            hasLogin = false;
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onLoginFailed(msg);
                }
            });
            // Clearing the id lets the next notifyLoginSuc treat the same account as a new login
            // instead of skipping it.
            user_id = "";
        }

        @Override
        public void onLogout(boolean isForceLogout) {
            hasLogin = false;
            FLogger.d(TAG, "回调 cp登出:" + isForceLogout);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    // The replay cache is cleared on the UI thread just before the game's
                    // onLogout, so a login replay posted earlier can still run first.
                    cacheLoginDatas = null;
                    globalListener.onLogout(isForceLogout);
                }
            });

            if (forbidsCheck != null) {
                forbidsCheck.removeHeart();
                forbidsCheck = null;
            }
            user_id = "";
        }
    };

    /**
     * Checks run in this order: init done, not banned, not limited, no forced update, then reuse
     * of an existing login. Only when all pass does the channel login start.
     */
    @Override
    public void login(Activity activity) {
        PhoneInfo.is_open = true;
        if (!hasInitSuccess) {
            loginTryTimesWithoutInitSuccess++;//拿到初始化成功后,这个值会被置零
            // Example: the first four calls before init succeeds each restart init and check again
            // in 3 s; removeMessages keeps a single pending recheck. The fifth call only shows a
            // toast.
            if (loginTryTimesWithoutInitSuccess < 5) {
                goChannelInit();
                handler.removeMessages(TYPE_ASK_LOGIN);
                handler.sendEmptyMessageDelayed(TYPE_ASK_LOGIN, 3000);//3秒后再次判断是否初始化成功
            } else {
                UIUtil.toastShortOnMain(activity, "未初始化成功,请检查网络重启!");
            }
            return;
        }
        loginTryTimesWithoutInitSuccess = 0;

        //如果有初始化策略,在刚进入游戏时需要检查下是否拦截
        if (isBan) {
            FLogger.i(TAG,"拦截登录请求,重新请求服务器查看是否拦截");
            connectServer();
            return;
        }

        if (hasLimit) {
            UIUtil.toastShortOnMain(activity, "无法执行登录操作");
            return;
        }

        if (isUpdateApk) {
            FLogger.d(TAG, "在执行强更操作!");
            return;
        }
        if (hasLogin) {
            //游戏193 特殊处理: 已登录时直接回调缓存的登录结果,超过5次则登出
            if ("193".equals(PolymerParams.getInstance().getGameId())) {
                if (cacheLoginDatas != null) {
                    if (cacheLoginDatas.first < 5) {
                        cacheLoginDatas = new Pair<>(cacheLoginDatas.first + 1, cacheLoginDatas.second);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reads cacheLoginDatas when it runs, not when it was
                                // posted, so a logout in between can leave it null.
                                globalListener.onLoginSuc(cacheLoginDatas.second);
                            }
                        });
                    } else {
                        logout(activity, false);
                    }
                    return;
                }
            }
            // Other games get the last login JSON straight away on the calling thread; when it is
            // empty the channel login runs again.
            if (!TextUtils.isEmpty(resultJson)) {
                globalListener.onLoginSuc(resultJson);
                return;
            }
        }
        loginChannel(activity, iloginStateListener);

    }

    /************************登录开始*****************************/

    protected void getLoginParams(HashMap<String, String> commonParams, BaseListener listener) {
        RhaRequest.getLoginParams(commonParams, listener);
    }

    /**
     * A failed verification shows a toast and reports onLoginFailed but leaves hasLogin and
     * user_id unchanged.
     */
    private void loginVerify(Map<String, String> channelLoginResult, final IverifyListener listener) {
        RhaRequest.loginVerify(channelLoginResult, new ApiCallback<ServerLoginResult>() {
            @Override
            public void onSuccess(ServerLoginResult result) {
                notifyLoginSuc(result, listener);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                UIUtil.toastShortOnMain(activity, failMsg);
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onLoginFailed(failMsg);
                    }
                });

            }
        });
    }

    public String getUser_id() {
        return this.user_id;
    }

    private void notifyLoginSuc(ServerLoginResult result, IverifyListener listener) {
        String cur_userId = result.getUser_id();
        // A result for the account already held is dropped without any callback to the game. The
        // server must return a non-null user id, because equals is called on it.
        if (cur_userId.equals(user_id)) {
            FLogger.d(TAG,"cur_userid is equals userid");
            return;
        }
        user_id = cur_userId;
        hasLogin = true;
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("new_sign", result.getNew_sign());
        //添加渠道id和渠道Version,服务器未返回则用默认的
        int f_channel_id = result.getF_channel_id();
        // A channel id of -1 from the server means none was sent, so the local channel id is used
        // instead.
        map.put("channelId",
                String.valueOf(f_channel_id == -1 ? FusionCommonSdk.getInstance().getChannelId() : f_channel_id));
        String f_channel = result.getF_channel();
        if (TextUtils.isEmpty(f_channel)) {
            f_channel = FusionCommonSdk.getInstance().getChannelName();
        }
        //渠道名与当前渠道不一致时,版本记为1.0
        String channelVer = getChannelVersion();
        String channelName = getChannelName();
        // Example: if the server names a channel other than getChannelName, the version sent to
        // the game becomes "1.0" rather than the local version.
        if (!f_channel.equals(channelName)) {
            channelVer = "1.0";
        }
        map.put("channelName", f_channel);
        map.put("channelVersion", channelVer);
        String gamePgIdMytt = "211";
        // For game id "211" the package id sent to the game comes from getPfGameId instead of
        // getPackageId.
        if (gamePgIdMytt.equals(PolymerParams.getInstance().getGameId())) {
            map.put("packageId", PolymerParams.getInstance().getPfGameId());
        }else {
            map.put("packageId", PolymerParams.getInstance().getPackageId());
        }
        map.put("timestamp", result.getTimestamp());
        map.put("guid", result.getGuid());
        map.put("cp_ext", result.getCp_ext());
        // Missing age, adult status and visitor flags are sent as "0" rather than null.
        map.put("age", result.getAge() == null ? "0" : result.getAge());
        map.put("realNameStatus", result.getAdultStatus() == null ? "0" : result.getAdultStatus());
        map.put("isVisitors", result.getIsVisitors() == null ? "0" : result.getIsVisitors());

        if (listener != null) {
            // The channel can add fields, and putAll lets them replace base keys of the same name.
            Map<String, String> add_map = listener.onVerifySuccess(result);
            if (add_map != null) {
                map.putAll(add_map);
            }
        }
        resultJson = GsonUtil.GsonToString(map);
        FLogger.w(TAG, "回调cp 登录验证成功:" + resultJson);
        // The checker is reused across logins on the same object, but the heartbeat is reported on
        // every successful login.
        if (forbidsCheck == null) {
            forbidsCheck = new ForbidsCheck(user_id, getChannelName(), getChannelVersion(), getTimer(), PolymerChannelSdk.this);
        }
        forbidsCheck.reportHeart();
        // The replay count starts at 0 for every fresh login.
        cacheLoginDatas = new Pair<>(0, resultJson);
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                globalListener.onLoginSuc(cacheLoginDatas.second);
            }
        });
        // After-login work is queued for 1 s, so it runs before the sub-package check at 2 s.
        handler.sendEmptyMessageDelayed(TYPE_CHECK_PACKAGE, 2000);
        handler.sendEmptyMessageDelayed(TYPE_AFTER_LOGIN, 1000);
    }


    /**************************** 登录end******************************************/
    //全局变量user_id
    private String user_id;
    /**
     * Not cleared on logout; login reads it only while hasLogin is true.
     */
    private String resultJson;

    @Override
    public void logout(Activity activity, boolean forceLogout) {
        // Only starts the channel logout. hasLogin, user_id and the caches are reset later, in the
        // onLogout callback from the channel.
        if (!hasLogin) {
            FLogger.e(TAG, "还未登录!");
            return;
        }
        FLogger.i(TAG, "开始渠道sdk登出...");
        logoutChannel(activity, forceLogout);
    }

    @Override
    public void submitData(final Activity activity, final FusionUserExtraData extraData) {
        if (!hasInitSuccess) {
            FLogger.e(TAG, "has not init ");
            return;
        }
        // This switch only logs the type; the checks and routing follow below.
        int dataType = extraData.getDataType();
        switch (dataType){
           case FusionUserExtraData.TYPE_SELECT_SERVER:
               FLogger.d("角色类型：选择服务器");
               break;
           case FusionUserExtraData.TYPE_CREATE_ROLE:
               FLogger.d("角色类型：创建角色");
               break;
           case FusionUserExtraData.TYPE_ENTER_GAME:
               FLogger.d("角色类型：进入游戏");
               break;
           case FusionUserExtraData.TYPE_LEVEL_UP:
               FLogger.d("角色类型：升级");
               break;
           case FusionUserExtraData.TYPE_EXIT_GAME:
               FLogger.d("角色类型：离开游戏");
               break;
           case FusionUserExtraData.TYPE_THIRD_ACTION:
               FLogger.d("角色类型：事件上报");
               break;
        }
        FLogger.d("上报角色数据："+extraData);
        //检测数据是否符合要求:
        String gameServerId = extraData.getServerId();
        String gameServerName = extraData.getServerName();
        String roleId = extraData.getRoleId();
        String roleName = extraData.getRoleName();
        // Selecting a server needs only a server id and name; other types, apart from the tutorial
        // event, also need a role id.
        if (dataType == FusionUserExtraData.TYPE_SELECT_SERVER) {
            if (TextUtils.isEmpty(gameServerId) || TextUtils.isEmpty(gameServerName)) {
                Log.e(TAG, "server info is empty");
                return;
            }
        } else if (dataType == FusionUserExtraData.TYPE_THIRD_ACTION && extraData.getSpare() != null) {
            //事件上报: 完成新手引导
            if ("tutorial_finish".equals(extraData.getSpare().get("key"))) {
                MonitorManage.getInstance().collectLevel(activity, FusionUserExtraData.TYPE_THIRD_ACTION,"","", "", "",0, 0L);
                return;
            }
        } else {
            if (TextUtils.isEmpty(gameServerId) || TextUtils.isEmpty(gameServerName) || TextUtils.isEmpty(roleId)) {
                Log.e(TAG, "role info is empty");
                return;
            }
        }
        // Only create, enter and level-up go to the platform server, on the network IO pool.
        // Creating a role is sent twice, the second time as a level-up.
        if (dataType == FusionUserExtraData.TYPE_CREATE_ROLE || dataType == FusionUserExtraData.TYPE_ENTER_GAME || dataType == FusionUserExtraData.TYPE_LEVEL_UP) {
            ThreadManager.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    DataDispatcher.sendData(getChannelName(), getChannelVersion(), extraData, user_id, dataType);
                    if (dataType == FusionUserExtraData.TYPE_CREATE_ROLE) {//如果是创建角色,还得按升级类型再上报一次
                        DataDispatcher.sendData(getChannelName(), getChannelVersion(), extraData, user_id, FusionUserExtraData.TYPE_LEVEL_UP);
                    }
                }
            });
        }
        // The channel report and monitor collection run for every type that passed the checks,
        // including exit-game and other third-party actions.
        submitChannelData(activity, extraData);
        MonitorManage.getInstance().collectLevel(activity, dataType, extraData.getRoleId(),
                extraData.getRoleName(), extraData.getServerId(), extraData.getServerName(), extraData.getRoleLevel(),extraData.getRoleCreateTime());
    }


    @Override
    public final void pay(Activity activity, final FusionPayParams payParams) {
        if (!hasInitSuccess) {
            UIUtil.toastShortOnMain(activity, "未初始化成功，停止支付!");
            return;
        }
        if (!hasLogin) {
            UIUtil.toastShortOnMain(activity, "登录状态已经丢失，请重启游戏再试！！");
            return;
        }
        if (isUpdateApk) {
            return;
        }
        RhaRequest.makeOrder(payParams, getUser_id(),
                getChannelOrderSpecialParam(payParams),getOrderClass(), new ApiCallback<IOrder>() {
                    @Override
                    public void onSuccess(IOrder result) {
                        FLogger.i(TAG,"order:"+result);
                        payParams.setNafOrder(result);
                        String h5PayUrl = RhaRequest.getUrl(payParams, getUser_id());
                        //保存带有oder的细节信息的url
                        payParams.setH5PayUrl(h5PayUrl);
                        Message msg = new Message();
                        // When the order says so, payment opens the built-in H5 activity with the
                        // order URL; otherwise the channel's own payChannel runs with the order
                        // attached.
                        if(result.isChapy()){
                            String chapyUrl = RhaRequest.getUrl(payParams, getUser_id());
                            FLogger.i(TAG,"Chapay_url:"+chapyUrl);
                            String[] paramArr = new String[]{chapyUrl, payParams.getFusionOrder().getOrder_id(), payParams.getOrderId()};
                            msg.what = TYPE_CHA_PAY;
                            msg.obj = paramArr;
                        }else{
                            msg.what = TYPE_PAY_CHANNEL;
                            msg.obj = payParams;
                        }

                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed(int failCode, String failMsg) {
                        UIUtil.toastShortOnMain(activity, failMsg);
                    }
                });
    }

    /**
     * Extra order fields a channel can add; the default null adds none.
     */
    protected Map<String, String> getChannelOrderSpecialParam(FusionPayParams payParams) {
        return null;
    }


    /**
     * Class used to parse the server's order response; channels can return a subclass of IOrder.
     */
    protected Class<? extends IOrder> getOrderClass() {
        return BaseOrderId.class;
    }

    @Override
    public void exit(final Activity activity) {

        // One callback serves the channel's own dialog and the built-in one. Confirm reports
        // onExit to the game and then ends the process.
        dialogListener dialogCallback = new dialogListener() {
            @Override
            public void clickConfirm() {

                hasLogin = false;
                FLogger.d(TAG, "回调cp 点击了确认退出");
                UIUtil.runUI(activity, new ExceptionRunable() {
                    @Override
                    void runNoException() {
                        if (globalListener != null) {
                            globalListener.onExit();
                        }
                    }

                    @Override
                    void afterRun() {
                        //强制退出
                        Log.e("sdk", "maybe to exit game");
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });

            }

            @Override
            public void onDismiss() {
                FLogger.d(TAG, "退出对话框消失");
            }

            @Override
            public void clickCancel() {
                FLogger.d(TAG, "点击了取消退出");
            }
        };
        // The built-in dialog is used before init succeeded or when exitChannel returns false,
        // meaning the channel did not handle exit itself.
        if (!hasInitSuccess || !exitChannel(activity, dialogCallback)) {
            FLogger.d(TAG,"exitNormal");
            NoticeDialog exitDialog = new NoticeDialog(activity,
                    ResUtils.getInstance().getString("f_language_string_confirm_exit"),
                    ResUtils.getInstance().getString("f_language_string_keep_gaming"),
                    ResUtils.getInstance().getString("f_language_string_exit_game"),
                    dialogCallback
            );
            exitDialog.show(3);
        }
    }

    /**
     * afterRun runs in finally after runNoException. The process is therefore
     * killed even when the game's onExit throws.
     */
    private abstract class ExceptionRunable implements Runnable {
        @Override
        public void run() {
            try {
                runNoException();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                afterRun();
            }
        }

        abstract void runNoException();

        abstract void afterRun();
    }

    @Override
    public void showFloatView(final Activity activity) {
    }

    @Override
    public void hideFloatView(Activity activity) {
    }

    @Override
    public void checkRealNameInfo(Activity activity, CheckRealNameInfo info) {
    }

    @Override
    public void onGetRealNameInfo(Activity activity, RealNameCallback callback) {
    }

    @Override
    public String getGamePackageId() {
        return  PolymerParams.getInstance().getPackageId();
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public void setModuleName(String name) {
        this.moduleName = name;
    }

    /**
     * Only logs the call and shows a toast with the type when an activity is known; nothing is
     * sent anywhere.
     */
    @Override
    public void optcApi(String type, String params) {
        FLogger.i("成功调用optcApi接口type" + type + " params:" + params);
        if (activity != null) {
            Toast.makeText(activity, "成功调用optcApi接口type:" + type, Toast.LENGTH_SHORT).show();
        }
    }

    /*************************控制子域名版本**********************/

    /**
     * 获取子域名对应的基础url
     */
    protected final String getBaseUrl() {
        // The URL comes from the TYPE_RHA entry of PolymerUrls.
        return PolymerUrls.getInstance().getBaseUrl(PolymerUrls.TYPE_RHA).toString();
    }


    /*************************http相关**********************/
    protected void checkPush(BaseListener listener) {
        RhaRequest.checkPush(listener,user_id);
    }

    protected void checkAndCollectPay(String orderId, String cpOrderId, BaseListener listener) {
        RhaRequest.checkAndCollectPay(orderId, cpOrderId, listener);
    }

    protected void checkOrderStatus(String rhaOrderNo, BaseListener callback) {
        RhaRequest.checkOrderStatus(rhaOrderNo, callback);
    }

    /**
     * Copies params into a new HashMap before sending, so the caller's map is not handed on;
     * params must be non-null for the copy constructor.
     */
    protected String post(String url, Map<String, String> params) {
        Map<String, String> tempMap = new HashMap<>(params);
        return HttpRequestManager.getInstance().syncHttpRequest(HttpRequestManager.EMETHOD.POST, url, tempMap);

    }

    /**
     * 同步请求,返回解析后的结果
     */
    public static <T extends IResponse> T postNafCommonApi(String url, Map<String, String> params, Class<T> clazz) {
        return RhaRequest.postNafCommonApi(url, params, clazz);
    }

    protected static void uploadMonitorLog(Map<String, String> params) {
        RhaRequest.uploadMonitorLog(params);
    }

    /******************************相关回调**********************/
    @Override
    public void showAd(Activity activity, int adType, FusionCommonSdk.FusionAdListener fusionAdListener) {
        Log.e("f_sdk","showAd111: 广告");
        switch (adType) {

            // Only rewarded video is handled; other types do nothing.
            case FusionCommonSdk.TYPE_AD_REWARDED://激励视频
                Log.e("f_sdk","showAd2222: 广告");

                // The ad module is named in manifest metadata, and an empty value means no ad
                // module is packaged.
                String metaString = ManifestUtil.getMetaString(activity, "module_ad_name");
                // Without an ad module no ad can play, so the game gets only the failure.
                if (TextUtils.isEmpty(metaString)) {
                    Log.e("f_sdk","广告播放: 广告");
                    fusionAdListener.onPlayFail("失败");
                    break;
                }

                // Success, failure and reward each map to one game callback; the current user_id
                // is passed as the user.
                AdMonitorManage.getInstance().showRewarded(activity, new AdMonitorListener.AdCallback() {
                    @Override
                    public void onAdShowed() {
                        FLogger.i("广告播放完成");
                        fusionAdListener.onPlaySuc("播放成功");
                    }

                    @Override
                    public void onAdFail(int code, String msg) {
                        FLogger.i("广告失败" + msg);
                        fusionAdListener.onPlayFail("播放失败" + msg);
                    }

                    @Override
                    public void onRewardVideoCompleted() {
                        FLogger.i("发广告奖励");
                        fusionAdListener.onGiveRewards("发放奖励");
                    }
                }, "", user_id, "");

                break;

        }
    }

    /**
     * The base init flow continues when the subclass calls initSuc or initFailed on the given
     * listener.
     */
    protected abstract void initChannel(Activity activity, initListener listener);

    protected abstract void loginChannel(Activity activity, loginStateListener listener);

    protected abstract void payChannel(Activity activity, FusionPayParams payParams, payListener listener);

    protected abstract void logoutChannel(Activity activity, boolean isChangeAccount);

    /**
     * Returns true when the channel shows its own exit UI and will drive dialogCallback; false
     * makes exit show the built-in dialog.
     */
    protected abstract boolean exitChannel(Activity activity, dialogListener dialogCallback);

    protected abstract void submitChannelData(Activity activity, FusionUserExtraData extraData);

    protected final void channelInitFail(final String msg) {
        final String ret = TextUtils.isEmpty(msg) ? "无信息" : msg;
        // Calls the game directly on the main thread and posts to it otherwise, so initFailed
        // always reaches the game on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (globalListener != null) {
                globalListener.initFailed(ret);
            }
        } else {
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    if (globalListener != null) {
                        globalListener.initFailed(ret);
                    }
                }
            });
        }
    }

    protected final void channelInitSuccess(Map<String, String> params) {
        // Unlike listener.initSuc, this neither resets initTryTimes nor stores channel params, so
        // the "ext" sent to the game is built only from earlier stored values.
        connectServer();
    }

    protected final void channelLoginFail() {
    }

    /**
     * Only logs; verification happens through the loginStateListener given to loginChannel.
     */
    protected final void channelLoginSuccess(Map<String, String> params) {
        FLogger.i(TAG, "渠道登录成功,开始验证...");
    }

    protected final void channelPaySuccess() {
    }

    protected final void channelPayFail() {
    }

    /**
     * Logs under the channel name as the tag, and a null message is logged as "null object".
     */
    protected final void logd(Object msg) {
        if (msg == null) {
            Log.d(getChannelName(), "null object");
        } else {
            Log.d(getChannelName(), msg.toString());
        }
    }

    /**
     * Shared with ForbidsCheck so heartbeats use this object's single timer.
     */
    protected Timer getTimer() {
        return mTimer;
    }

    /**
     * No-op; channels that report play time override it.
     */
    @Override
    public void uploadAccountTimes(Activity activity, long accountPlayTime) {

    }

}
