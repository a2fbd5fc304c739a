/*
 * Holds the SDK's process-wide state in static fields and drives initialization. getInitData
 * resolves the client IP when it is unknown and posts the init request. On a zero result code it
 * marks isInit, imports saved accounts on a disk thread, loads the floating button and installs a
 * route transform for the login pages. autoLoadUser fills mSession from the first stored account,
 * and LoginActivity later reads it to decide on auto login. startLoggerTask schedules a repeating
 * daemon timer that uploads three logs, and the service's onDestroy cancels it.
 */
package cn.mj.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.apiAndCallback.BindPhoneCallback;
import cn.mj.sdk.apiAndCallback.ChargeCallback;
import cn.mj.sdk.apiAndCallback.CommonQxCallBack;
import cn.mj.sdk.apiAndCallback.InitCallback;
import cn.mj.sdk.apiAndCallback.LoginCallback;
import cn.mj.sdk.apiAndCallback.UrlBuilder;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.business.user.UserLoaderInterface;
import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.entry.InitResult;
import cn.mj.sdk.entry.RoleData;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.mengyou.MengyouInfoReaderByPref;
import cn.mj.sdk.mengyou.MengyouUser;
import cn.mj.sdk.mengyou.MengyouUserReaderByFile;
import cn.mj.sdk.ui.floatView.FlyingBall;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.util.ToastUitl;

import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.utils.various.NetWorkUtils;
import fusion.mj.communal.utils.various.ThreadManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 回调结果service
 */

public class CallbackResultService extends Service {

    public static final String TAG = "f_sdk";

    /**
     * Set by autoLoadUser from the first saved account. While it is null, LoginActivity opens a
     * registration or first page instead of auto login.
     */
    public static Session mSession = null;

    /**
     * True only after an init response with code zero. A non-zero code or an unparsable body
     * resets it to false, but a failed request leaves it unchanged.
     */
    public static boolean isInit = false;
    /**
     * Parsed body of the last init response. The route transform installed on success reads it on
     * every route lookup, so replacing it changes later routing.
     */
    public static InitResult initResult;
    public static boolean isLogin = false;

    public static LoginCallback loginCallBack;
    public static ChargeCallback chargeCallBack;
    public static BindPhoneCallback sBindPhoneCallback;
    public static CommonQxCallBack commonCallBack;
    /**
     * Shared by all callers. Null means no schedule is active, and startLoggerTask relies on that
     * so it never stacks a second timer.
     */
    private static Timer loggerTimer;
    public static String clientIp;
    public static String channelName;
    public static String channelVersion;
    public static int channelId;

    public static RoleData roleData;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "CallbackResultService onCreate");
    }

    @Override
    public void onDestroy() {

        // Passing false only drops foreground status and keeps any posted notification.
        stopForeground(false);
        Log.d(TAG, "CallbackResultService onDestroy");

        stopLoggerTask();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it can only be started.
        return null;
    }

    //自动登录
    public static void autoLoadUser(Context context) {
        // Loads only when no session exists yet, so a session that is already set is never
        // replaced here.
        if (mSession == null) {
            // The callback may run later, so mSession stays null until then. A failed or empty
            // load leaves it null.
            UserManager.getInstance().getUsers(new UserLoaderInterface() {
                @Override
                public void onLoadSuccess(List<UserInfo> users) {
                    // Takes the first entry of the list UserManager returns; UserManager decides
                    // which account comes first.
                    if (users != null && users.size() != 0) {
                        mSession = new Session();
                        mSession.userName = users.get(0).getUserName();
                        mSession.password = users.get(0).getUserPassword();
                    }
                }

                @Override
                public void onLoadFail(String msg) {

                }
            });
        } else {
            Log.d(TAG, "init no user");
        }
    }

    /**
     * The whole flow runs off the calling thread. initCallBack gets 0 on success only when
     * internal is true. It gets 1 for a rejected response whatever internal is. On a transport
     * error it gets 1 only when internal is true and the callback is non-null.
     */
    protected static void getInitData(final boolean internal, final Activity context, final String appId, final String packageId,final String gameId,
                                      final InitCallback initCallBack) {
        cn.mj.sdk.download.ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The IP lookup runs at most once per process; later calls reuse clientIp and skip
                // the extra network round trip.
                if (TextUtils.isEmpty(clientIp)) {
                    StringBuffer ipBaseUrl = UrlBuilder.getInstance().getBaseUrl(UrlBuilder.TYPE_IP_URL);//sdk获取IP网址
                    String ipUrl = "";
                    // If the configured IP source is empty, a fixed public lookup URL is used
                    // instead.
                    if (TextUtils.isEmpty(ipBaseUrl.toString())) {
                        ipUrl = "https://pv.sohu.com/cityjson?ie=utf-8";
                    } else {
                        ipUrl = ipBaseUrl.toString();
                    }
                    clientIp = NetWorkUtils.getIPFromNet(context, ipUrl);
                    // Hands the resolved IP to ApiClient before the init request below is built,
                    // so the request can carry it.
                    ApiClient.getInstance(context).init(clientIp);
                }

                // ApiClient builds the init URL from the three ids, and the POST is sent with a
                // null body argument.
                HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(context).init(appId,packageId,gameId), null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // parseJson may return null, and the check below treats that case as a
                        // network failure.
                        initResult = InitResult.parseJson(response);
                        // 初始化成功
                        if ((initResult != null && initResult.getCode() == 0)) {
                            //加载账号
                            ThreadManager.getInstance().diskIO().execute(new Runnable() {
                                @Override
                                public void run() {

                                    //单独处理 Mengyou 历史登录记录的加载
                                    if ("200010".equals(appId)) {
                                        // A stored flag makes this import run once per install.
                                        // Once the flag is set, later inits go straight to
                                        // autoLoadUser.
                                        if (!SpUtils.getBooleanValue(context, "has_load_my")) {
                                            MengyouUser prefUser = MengyouInfoReaderByPref.getMengyouUser(context);
                                            // Imports the preference-stored account first and then
                                            // each file-stored one, saving every one through
                                            // UserManager.
                                            if (!TextUtils.isEmpty(prefUser.getAccount())) {
                                                UserInfo userInfo = new UserInfo();
                                                userInfo.setUserName(prefUser.getAccount());
                                                userInfo.setUserPassword(prefUser.getPassword());
                                                UserManager.getInstance().saveUser(userInfo, context);
                                            }
                                            List<MengyouUser> userList = MengyouUserReaderByFile.getUsers();
                                            if (userList != null) {
                                                for (MengyouUser u : userList) {
                                                    UserInfo userInfo = new UserInfo();
                                                    userInfo.setUserName(u.getAccount());
                                                    userInfo.setUserPassword(u.getPassword());
                                                    UserManager.getInstance().saveUser(userInfo, context);
                                                }
                                            }

                                            // The flag is set only after both sources were read,
                                            // so an exception before this line lets the import run
                                            // again on the next init.
                                            SpUtils.setBooleanValue(context, "has_load_my", true);

                                        }
                                    }

                                    // Runs after the import on the same disk thread, so imported
                                    // accounts are already saved when the session is picked.
                                    autoLoadUser(context);
                                }
                            });


                            // Set while the account load may still be running on the disk thread,
                            // so callers can see isInit true before mSession is filled.
                            isInit = true;
                            if (internal) {
                                initCallBack.callback(0, "初始化成功");
                            }
                            //加载button
                            FlyingBall.getInstance().load(context, initResult);
                            //加载登录方式
                            BRouter.get().addTransform(new BRouter.Transform() {
                                @Override
                                public String transform(String path) {
                                    // Example: when getNomalLoginCfg() is 0, a jump to
                                    // account/login goes to phone/login. When getQuick_register()
                                    // is 1, account/register goes to account/quick/register. Every
                                    // other path passes through unchanged.
                                    if (initResult.getNomalLoginCfg() == 0
                                            && "account/login".equals(path)) {
                                        return "phone/login";
                                    }
                                    if (initResult.getQuick_register() == 1 && "account/register".equals(path)) {
                                        return "account/quick/register";
                                    }
                                    return path;
                                }
                            });
                        } else {
                            isInit = false;
                            String msg = "";
                            // A null result means the body could not be parsed; otherwise the
                            // server's message is shown in the toast.
                            if(initResult == null){
                                msg = "网络异常, 初始化失败";
                            }else{
                                msg = "初始化失败, " + initResult.getMessage();
                            }
                            ToastUitl.ToastMessage(context, msg);
                            initCallBack.callback(1, "初始化失败");
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception ex) {
                        // 初始化失败
                        if (initCallBack != null && internal) {
                            initCallBack.callback(1, "初始化失败" + ex.getMessage());
                        }
                    }
                });
            }
        });


    }

    /**
     * Only the first call creates a timer, and the task keeps the context from that call for every
     * later run.
     */
    public static void startLoggerTask(Context context) {

        //定时任务
        if (loggerTimer == null) {
            LoggerTimerTask timerTask = new LoggerTimerTask(context);
            loggerTimer = new Timer(true);//true表示使用守护线程。
            // Runs at once and then every 3 * 60 * 1000 = 180000 ms, which is three minutes. The
            // daemon thread does not keep the process alive.
            loggerTimer.schedule(timerTask, 0, 3 * 60 * 1000);
        }
    }

    public void stopLoggerTask() {

        if (loggerTimer != null) {
            // A cancelled Timer cannot be reused, so the field is reset to null to let
            // startLoggerTask create a fresh one.
            loggerTimer.cancel();
            loggerTimer = null;
        }

    }

    private static class LoggerTimerTask extends TimerTask {

        private Context mContext;

        public LoggerTimerTask(Context context) {
            this.mContext = context;
        }

        @Override
        public void run() {
            // Sends the three log batches in this fixed order on the timer thread at each tick.
            ApiClient.getInstance(this.mContext).sendFloatViewLog();
            ApiClient.getInstance(this.mContext).sendLoginRegisterLog();
            ApiClient.getInstance(this.mContext).sendMenuLog();

        }
    }

}
