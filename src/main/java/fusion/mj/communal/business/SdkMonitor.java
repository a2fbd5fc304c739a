/*
 * Sits between the game and a channel module from ModuleFactory plus a ComponentLifecycle. It
 * passes business calls (init, login, pay, ads, real-name checks) and Activity/Application
 * lifecycle callbacks on to them. The Application hooks must run first:
 * onApplicationAttachBaseContextInApplication creates componentLifecycle and looks up
 * channelModule, and onApplicationCreate looks the module up again. Most business methods log and
 * return when channelModule is null, and many record an event through SdkChecker. submitData
 * caches role data that recharge later checks the pay params against, and context, updated by the
 * application hooks and onPause/onResume, is read when resolving the channel id and name.
 */
package fusion.mj.communal.business;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.valtato.monitor.sdk.AdMonitorManage;

import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.communal.utils.CrashHandler;
import fusion.mj.communal.utils.various.CommonUtil;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.communal.utils.various.OaidUtils;
import fusion.mj.communal.utils.various.PhoneInfo;
import fusion.mj.communal.walle.WalleChannelCache;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.module.ModuleFactory;
import fusion.mj.means.proxy.ComponentLifecycle;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Objects;

/**
 * SDK监视器
 */
public class SdkMonitor {

    /**
     * Assigned by both application hooks; it stays null when ModuleFactory returns none, and every
     * business method checks it before delegating.
     */
    private CommonInterface channelModule;
    /**
     * Created only in onApplicationAttachBaseContextInApplication; init and every lifecycle
     * forwarder call it without a null check, so that hook is a precondition for them.
     */
    private ComponentLifecycle componentLifecycle;
    /**
     * Stored by init before any validation, so recharge reports to whatever listener the last init
     * call passed, even if that init returned early.
     */
    private FusionsdkListener listener;
    /**
     * Starts as the Application from the application hooks, later replaced by the Activity's
     * application context in onPause/onResume; getChannelId and getChannelName dereference it.
     */
    private Context context;
    /**
     * Last role data accepted by submitData; recharge refuses to pay while it is null or when the
     * pay params name a different role or server.
     */
    private FusionUserExtraData userExtraData;

    /**
     * Order matters: parameter checks, then the module check reported through listener.initFailed,
     * then OAID init, lifecycle onCreate, the SDK_INIT record, and finally the channel's own
     * initModule, which gets the same listener.
     */
    public void init(Activity activity, final FusionsdkListener listener) {
        this.listener = listener;
        if (activity == null) {
            Log.e("f_sdk", "CommonSdk -> init, activity 参数为空!");
            return;
        }
        if (listener == null) {
            Log.e("f_sdk", "CommonSdk -> init listener 参数为空!");
            return;
        }
        // Only from here on is listener known to be non-null, so this failure goes to the caller's
        // callback rather than just the log.
        if (channelModule == null) {
            listener.initFailed("拉起 渠道sdk失败");
            return;
        }
        OaidUtils.getInstance(activity).init();
        componentLifecycle.onCreate(activity);
        SdkChecker.getInstence().write(SdkChecker.SDK_INIT, activity);
        channelModule.initModule(activity, listener);
    }

    /**
     * 退出
     *
     * @param activity
     */
    public void exit(Activity activity) {
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> exit,channelModule == null");
            return;
        }
        // The exit event is recorded after the channel call, whereas login and logout record
        // before delegating.
        channelModule.exit(activity);
        SdkChecker.getInstence().write(SdkChecker.SDK_EXIT, activity);
    }

    /**
     * 登陆
     *
     * @param activity
     */
    public void login(Activity activity) {
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> login,channelModule == null");
            return;
        }
        SdkChecker.getInstence().write(SdkChecker.SDK_LOGIN, activity);
        channelModule.login(activity);
    }


    /**
     * 登出
     *
     * @param activity
     * @param isForce
     */
    @SuppressWarnings("unused")
    public void logout(Activity activity, boolean isForce) {
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> logout,channelModule == null");
            return;
        }
        SdkChecker.getInstence().write(SdkChecker.SDK_LOGOUT, activity);
        channelModule.logout(activity, isForce);
    }

    /**
     * 上传角色信息
     *
     * @param activity
     * @param fusionUserExtraData
     */
    public void submitData(Activity activity, FusionUserExtraData fusionUserExtraData) {
        // The null-data check runs before the module check, so null data is rejected even when no
        // channel module exists.
        if (fusionUserExtraData == null) {
            Log.e("f_sdk", "CommonSdk -> submitData,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> submitExtraData,channelModule == null");
            return;
        }
        SdkChecker.getInstence().write(SdkChecker.SDK_COLLECT_DATA, activity);

        // Caches only when the type is not TYPE_THIRD_ACTION and the server id is non-empty; for
        // example a submission with an empty server id is still forwarded but leaves the
        // previously cached role in place.
        if (fusionUserExtraData.getDataType() != FusionUserExtraData.TYPE_THIRD_ACTION && !TextUtils.isEmpty(fusionUserExtraData.getServerId()))
            this.userExtraData = fusionUserExtraData;
        channelModule.submitData(activity, fusionUserExtraData);
    }

    /**
     * 支付
     *
     * @param activity
     * @param params
     */
    public void recharge(Activity activity, FusionPayParams params) {
        // Without a listener there is nowhere to send onPayFail, so this case is only logged;
        // every later failure goes to the listener.
        if (listener == null) {
            Log.e("f_sdk", "回调为空，请先初始化");
            return;
        }
        if (params == null) {
            Log.e("f_sdk", "CommonSdk -> pay,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> pay,channelModule == null");
            return;
        }
        if (userExtraData == null) {
            listener.onPayFail("没有游戏数据上报，无法拉起支付");
            return;
        }
        // Objects.equals counts two nulls as equal, so a null role name on both sides passes;
        // serverId "1" against a cached "2" fails.
        if (!Objects.equals(params.getServerId(), userExtraData.getServerId())
                || !Objects.equals(params.getServerName(), userExtraData.getServerName())
                || !Objects.equals(params.getRoleId(), userExtraData.getRoleId())
                || !Objects.equals(params.getRoleName(), userExtraData.getRoleName())) {
            listener.onPayFail("角色ID、名字、区服、区id与上传角色信息不一致，无法拉起支付");
            return;
        }
        if (TextUtils.isEmpty(params.getOrderId())) {
            listener.onPayFail("没有设置支付订单ID");
            return;
        }
        if (TextUtils.isEmpty(params.getCallBackUrl())) {
            listener.onPayFail("没有设置支付回调");
            return;
        }
        // Payment continues only when isFastDoubleShake returns true; otherwise the request is
        // dropped with a log line and no onPayFail callback.
        if (!CommonUtil.isFastDoubleShake()) {
            Log.e("f_sdk", "点击支付频繁，稍后再试");
            return;
        }
        // The pay event is recorded only after the channel pay call has been made.
        channelModule.pay(activity, params);
        SdkChecker.getInstence().write(SdkChecker.SDK_PAY, activity);
    }

    public void showAd(Activity activity, int adType, FusionCommonSdk.FusionAdListener adListener) {
        Log.e("f_sdk", "showAd: 广告");
        if (activity == null || adListener == null) {
            Log.e("f_sdk", "activity || adListener为空");
            return;
        }
        // Only 0 and values above 5 are rejected here; for example 3 is passed on to the channel
        // and 6 is refused.
        if (adType == 0 || adType > 5) {
            Log.e("f_sdk", "adType参数输入有问题");
            return;
        }
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> showAd,channelModule == null");
            return;
        }
        channelModule.showAd(activity, adType, adListener);
    }


    /**
     * 获取渠道ID//默认获取
     *
     * @return
     */
    @SuppressWarnings("unused")
    public int getChannelId() {
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelId,channelModule == null");
            // No module gives 0, while a missing meta-data entry gives -1 internally and falls
            // through to the module.
            return 0;
        }
        int channelId;
        try {
            // Reads the int meta-data named from the key prefix, e.g. "fusion_out_id", defaulting
            // to -1 when absent; context must already be set by an application hook.
            channelId = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA)
                    .metaData.getInt(String.format(Locale.CHINA, "%s_out_id", getKey()), -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channelId = -1;
        }
        // Both a missing key and NameNotFoundException leave -1, which hands the choice to the
        // channel module.
        if (channelId == -1) {
            channelId = channelModule.getChannelId();
        }
        return channelId;
    }

    /**
     * 获取渠道名称
     *
     * @return
     */
    @SuppressWarnings("unused")
    public String getChannelName() {
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelName,channelModule == null");
            return "";
        }
        String channel = null;
        try {
            // Same lookup as getChannelId with the "_out_name" suffix and an empty default; an
            // empty or null result falls back to the channel module's name.
            channel = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA)
                    .metaData.getString(String.format(Locale.CHINA, "%s_out_name", getKey()), "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(channel)) {
            channel = channelModule.getChannelName();
        }
        return channel;
    }

    /**
     * 获取SDK版本
     *
     * @return
     */
    @SuppressWarnings("unused")
    public String getChannelVersion() {
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return channelModule.getChannelVersion();
    }

    /**
     * 获取包ID
     *
     * @return
     */
    @SuppressWarnings("unused")
    public String getPackageId() {
        // Returns "0" without a module, the same default as getChannelVersion.
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return channelModule.getGamePackageId();
    }

    /**
     * 获取UTMA
     *
     * @param context
     * @return
     * @throws Exception
     */
    public String getUtma(Context context) throws Exception {
        // A non-empty cached value from PolymerParams wins; otherwise a value is generated, which
        // this method only allows from an Activity context.
        String apk_utma = PolymerParams.getInstance().getApk_utma();
        if (!TextUtils.isEmpty(apk_utma)) {
            return apk_utma;
        } else {
            if (context instanceof Activity) {
                return PhoneInfo.getInstance(context).generateUtma();
            } else {
                // Callers must handle this checked Exception when no cached value exists and a
                // non-Activity context is passed.
                throw new Exception("CommonSdk -> getUtma,context 不是一个Activity对象");
            }
        }
    }

    /**
     * 认证请求
     *
     * @param activity
     * @param realNameInfo
     * @see CheckRealNameInfo
     */
    public void checkRealNameInfo(Activity activity, CheckRealNameInfo realNameInfo) {
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> checkRealNameInfo,channelModule == null");
            return;
        }
        channelModule.checkRealNameInfo(activity, realNameInfo);
        SdkChecker.getInstence().write(SdkChecker.SDK_CHECK_REAL_NAME_INFO, activity);
    }

    /**
     * 上传时间
     *
     * @param activity
     * @param times
     */
    public void uploadAccountTimes(Activity activity, long times) {
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> uploadAccountTimes,channelModule == null");
            return;
        }
        channelModule.uploadAccountTimes(activity, times);
        SdkChecker.getInstence().write(SdkChecker.SDK_UPLOAD_ACCOUNT_TIMES, activity);
    }

    /**
     * 监听认证回调
     *
     * @param activity
     * @param callback
     */
    public void onGetRealNameInfo(Activity activity, RealNameCallback callback) {
        if (channelModule == null) {
            Log.e("f_sdk", "CommonSdk -> onGetRealNameInfo,channelModule == null");
            return;
        }
        channelModule.onGetRealNameInfo(activity, callback);
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_GET_REAL_NAME_INFO, activity);
    }

    /**
     * @param application
     * @param base
     */
    public void onApplicationAttachBaseContextInApplication(final Application application, Context base) {
        Log.v("f_sdk", "fusionApplication attachBaseContext");
        // MultiDex.install runs before anything else here so classes in secondary dex files can
        // load on older platforms.
        MultiDex.install(application);
        context = application;
        // SdkChecker gets its context here, before any write call made by the business methods.
        SdkChecker.getInstence().init(context);
        // The meta-data key is built from FusionCommonSdk.getKey() plus "_online", and the switch
        // defaults to true when the entry is absent.
        ReleaseSwitch.ON_LINE = ManifestUtil.getMetaBoolean(application,FusionCommonSdk.getKey()+"_online",true);
        FLogger.e("ReleaseSwitch.ON_LINE :", String.valueOf(ReleaseSwitch.ON_LINE));
        // Runs on a separate thread, concurrently with the rest of this hook; the optional class
        // is looked up by reflection, and any failure to find or invoke it is logged and ignored
        // before OaidUtils is instantiated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //优先初始化  只有配置正确接入才加载 不做其他兼容
                try {
                    Class<?> clz = Class.forName("com.dqoaid.OaidUtil");
                    Method method = clz.getDeclaredMethod("InitEntry", Context.class);
                    method.invoke(null, application);
                } catch (Exception e) {
                    Log.e("f_sdk", "没有接入com.dqoaid.OaidUtil");
                }
                OaidUtils.getInstance(application);
            }
        }).start();

        // The only place componentLifecycle is created; onApplicationCreate and all Activity
        // forwarders depend on it.
        componentLifecycle = new ComponentLifecycle();
        componentLifecycle.onApplicationAttachBaseContext(application, base);

        // Looked up here and again in onApplicationCreate, so a module is available to code
        // running between the two hooks.
        channelModule = ModuleFactory.getInstance().getChannelModule(application);

    }


    /**
     * Called when the application state is creating.
     *
     * @param application
     */
    public void onApplicationCreate(Application application) {
        Log.i("f_sdk", "fusionApplication onCreate");
        this.context = application;
        WalleChannelCache.init(application);
        CrashHandler.getInstance().init(application);
        // Replaces the reference taken during attachBaseContext with a fresh lookup.
        channelModule = ModuleFactory.getInstance().getChannelModule(application);
        // The crash handler is set up twice, first with the application and then, when there is a
        // channel module, with the channel name and version.
        if (channelModule != null) {
            CrashHandler.getInstance().init(channelModule.getChannelName(), channelModule.getChannelVersion());
        }
        // Requires componentLifecycle from the attach hook; ad monitoring is set up last, after
        // the lifecycle has seen onCreate.
        componentLifecycle.onApplicationCreate(application);
        AdMonitorManage.getInstance().init(application);
    }

    /**
     * Called by the system when the device configuration changes while your
     * component is running.
     *
     * @param application
     * @param newConfig
     */
    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        Log.v("f_sdk", "fusionApplication onConfigurationChanged");
        // Forwarded unchanged; like every lifecycle forwarder it relies on the attach hook having
        // run.
        componentLifecycle.onApplicationConfigurationChanged(application, newConfig);
    }

    /**
     * This method is for use in emulated process environments.
     *
     * @param application
     */
    public void onApplicationTerminate(Application application) {
        Log.v("f_sdk", "fusionApplication onTerminate");
        componentLifecycle.onTerminate(application);
    }

    /**
     * This and the following Activity callbacks forward directly to componentLifecycle with no
     * extra handling.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        componentLifecycle.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed(Activity activity) {
        componentLifecycle.onBackPressed(activity);
    }

    /**
     * @param activity
     * @param newConfig
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        componentLifecycle.onConfigurationChanged(activity, newConfig);
    }


    /**
     * 生命周期
     *
     * @param activity
     */
    public void onStart(Activity activity) {
        componentLifecycle.onStart(activity);
    }

    public void onPause(Activity activity) {
        componentLifecycle.onPause(activity);
        // onPause and onResume both refresh context, so the channel meta-data lookups use the most
        // recently active Activity's application context.
        context = activity.getApplicationContext();
    }

    public void onResume(Activity activity) {
        componentLifecycle.onResume(activity);
        context = activity.getApplicationContext();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        componentLifecycle.onNewIntent(activity, intent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        componentLifecycle.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onStop(Activity activity) {
        componentLifecycle.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        componentLifecycle.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        componentLifecycle.onRestart(activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        componentLifecycle.onWindowFocusChanged(activity, hasFocus);
    }


    /**
     * Silently does nothing without a channel module; unlike the business methods it writes no
     * log.
     */
    public void showFloatView(Activity activity) {
        if (channelModule != null) {
            channelModule.showFloatView(activity);
        }
    }

    public void hideFloatView(Activity activity) {
        if (channelModule != null) {
            channelModule.hideFloatView(activity);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Passes type and value through untouched; a no-op without a channel module.
     */
    public void optcApi(String type, String value) {
        if (channelModule != null) {
            channelModule.optcApi(type, value);
        }
    }

    /**
     * Picks the meta-data key prefix from FusionCommonSdk's simple class name: "NafCommonSdk"
     * gives "naf", "SYGameSdk" gives "sy", any other name gives "fusion", producing keys such as
     * "sy_out_name".
     */
    public static String getKey() {
        if (FusionCommonSdk.class.getSimpleName().equals("NafCommonSdk")) {
            return "naf";
        } else if (FusionCommonSdk.class.getSimpleName().equals("SYGameSdk")) {
            return "sy";
        } else {
            return "fusion";
        }

    }
}
