/*
 * Public entry point the game calls for every SDK feature and lifecycle event. A lazily created
 * singleton owns one SdkMonitor, built in the private constructor. Each method logs where shown
 * and passes its arguments straight to that monitor, which holds the actual behaviour. The class
 * also keeps an application context from lifecycle calls for getContext, defines the ad type codes
 * passed to FusionShowAd, and derives the static key that ModuleFactory uses to build the channel
 * meta-data name.
 */
package fusion.mj.means.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.business.SdkMonitor;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.means.callback.FusionsdkListener;

public class FusionCommonSdk {
    private static volatile FusionCommonSdk instance;
    private String TAG = "f_sdk";
    /**
     * Application context taken from the application attach and create hooks and refreshed on
     * every onPause and onResume; it is null until one of those runs.
     */
    private Context context;
    private SdkMonitor sdkMonitor;

    /**
     * Ad type codes for the type argument of FusionShowAd, passed unchanged to SdkMonitor.showAd.
     */
    public static final int TYPE_AD_OPPO = 1;
    public static final int TYPE_AD_BANNER = 2;
    public static final int TYPE_AD_REWARDED = 3;
    public static final int TYPE_AD_INSERT_REWARDED = 4;
    public static final int TYPE_AD_INSERT = 5;

    private FusionCommonSdk() {
        // The monitor exists from construction on, so the delegating methods need no setup check
        // of their own.
        sdkMonitor = new SdkMonitor();
    }


    /**
     * Double-checked locking on the volatile field keeps one instance, and so one SdkMonitor, per
     * process.
     */
    public static FusionCommonSdk getInstance() {
        if (instance == null) {
            synchronized (FusionCommonSdk.class) {
                if (instance == null) {
                    instance = new FusionCommonSdk();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化
     */
    public void FusionInit(Activity activity, FusionsdkListener listener) {
        Log.i(TAG, "FusionInit:");
        // The listener is handed to SdkMonitor along with the activity; this class keeps no copy
        // of it.
        sdkMonitor.init(activity, listener);
    }

    /**
     * 退出游戏
     */
    public void FusionExit(Activity activity) {
        Log.i(TAG, "FusionExit: ");
        sdkMonitor.exit(activity);
    }

    /**
     * 登录
     */
    public void FusionLogin(Activity activity) {
        Log.i(TAG, "FusionLogin: ");
        sdkMonitor.login(activity);
    }


    /**
     * 注销
     */
    public void FusionLogout(Activity activity, boolean loginNext) {
        Log.i(TAG, "FusionLogout: ");
        sdkMonitor.logout(activity, loginNext);
    }


    /**
     * 提交GameRole
     */
    public void FusionSubmitData(Activity activity, FusionUserExtraData userExtraData) {
        Log.i(TAG, "FusionSubmitData: ");
        sdkMonitor.submitData(activity, userExtraData);
    }


    /**
     * 支付
     */
    public void FusionPay(Activity activity, FusionPayParams payParams) {
        Log.i(TAG, "FusionPay: ");
        // Payment is forwarded to SdkMonitor.recharge; the method name differs, but the parameters
        // are passed unchanged.
        sdkMonitor.recharge(activity, payParams);
    }



    /**
     * 获取渠道id
     */
    public int getChannelId() {
        return sdkMonitor.getChannelId();
    }

    /**
     * 获取渠道类型，名称
     */
    public String getChannelName() {
        return sdkMonitor.getChannelName();
    }

    /**
     * 获取渠道sdk版本
     */
    public String getChannelVersion() {
        if (sdkMonitor == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return sdkMonitor.getChannelVersion();
    }

    /**
     * 获取包名,渠道标识
     */
    public String getPackageId() {
        if (sdkMonitor == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return sdkMonitor.getPackageId();
    }

    public String getUtma(Context context) throws Exception {
        // Exceptions from SdkMonitor.getUtma reach the caller unchanged.
        return sdkMonitor.getUtma(context);
    }

    /**
     * 实名认证
     */
    public void checkRealNameInfo(Activity activity, CheckRealNameInfo verifyRealNameInfo) {
        sdkMonitor.checkRealNameInfo(activity, verifyRealNameInfo);
    }



    /**
     * 游戏在线时长
     *
     * @param context     上下文
     * @param accountTime 游戏在线时长
     **/

    public void uploadAccountTimes(Activity context, long accountTime) {
        sdkMonitor.uploadAccountTimes(context, accountTime);
    }

    public void onGetRealNameInfo(Activity activity, RealNameCallback callback) {
        sdkMonitor.onGetRealNameInfo(activity, callback);
    }

    /***********************Application生命周期*****************************/

    public void onApplicationAttachBaseContextInApplication(Application application, Context base) {
        // Stores the Application itself rather than base, so from this point getContext returns
        // the application object.
        this.context = application;
        sdkMonitor.onApplicationAttachBaseContextInApplication(application, base);
    }

    public void onApplicationCreate(Application application) {
        this.context = application;
        // Application create also stores the context, so getContext works even when the attach
        // hook was not called through this class.
        sdkMonitor.onApplicationCreate(application);
    }

    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        sdkMonitor.onApplicationConfigurationChanged(application, newConfig);
    }


    public void onApplicationTerminate(Application application) {
        sdkMonitor.onApplicationTerminate(application);
    }


    /***********************activity生命周期*****************************/

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdkMonitor.onActivityResult(activity, requestCode, resultCode, data);
    }


    public void onBackPressed(Activity activity) {
        sdkMonitor.onBackPressed(activity);
    }


    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        sdkMonitor.onConfigurationChanged(activity, newConfig);
    }


    public void onStart(Activity activity) {
        sdkMonitor.onStart(activity);
    }


    public void onPause(Activity activity) {
        // Switches the stored context to the activity's application context before delegating, so
        // it stays non-null once any activity has paused or resumed.
        context = activity.getApplicationContext();
        sdkMonitor.onPause(activity);
    }


    public void onResume(Activity activity) {
        context = activity.getApplicationContext();
        sdkMonitor.onResume(activity);
    }


    public void onNewIntent(Activity activity, Intent intent) {
        sdkMonitor.onNewIntent(activity, intent);
    }


    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        sdkMonitor.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    public void onStop(Activity activity) {
        sdkMonitor.onStop(activity);
    }


    public void onDestroy(Activity activity) {
        sdkMonitor.onDestroy(activity);
    }


    public void onRestart(Activity activity) {
        sdkMonitor.onRestart(activity);
    }



    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        sdkMonitor.onWindowFocusChanged(activity, hasFocus);
    }


    /**
     * 显示浮标
     */
    public void showFloatView(Activity activity) {
        sdkMonitor.showFloatView(activity);
    }

    /**
     * 隐藏浮标
     */
    public void hideFloatView(Activity activity) {
        sdkMonitor.hideFloatView(activity);
    }


    public Context getContext() {
        return context;
    }

    /**
     * @param name  接口名称
     * @param value 参数
     */
    public void optcApi(String name, String value) {
        sdkMonitor.optcApi(name, value);
    }

    /**
     * Cached result of getKey; the field is package-visible and unsynchronized, but every
     * computation gives the same value.
     */
    static String key;

    public static String getKey() {
        if (key == null) {
            // Removes "CommonSdk" and then "GameSdk" from the simple class name and lower-cases
            // the rest. "FusionCommonSdk" becomes "Fusion", the second replace finds nothing, and
            // the key is "fusion".
            key = FusionCommonSdk.class.getSimpleName().replace("CommonSdk", "").replace("GameSdk", "").toLowerCase();
        }
        return key;
    }

    /**
     * 展示广告接口
     *
     * @param type 广告类型，见 TYPE_AD_*
     */
    public void FusionShowAd(Activity activity, int type, FusionAdListener fusionAdListener) {
        // The type is not checked here; any int reaches SdkMonitor.showAd along with the listener.
        sdkMonitor.showAd(activity, type, fusionAdListener);
    }


    /**
     * 广告监听
     */
    public interface FusionAdListener {

        void onPlaySuc(String msg);//播放成功

        void onPlayFail(String msg);//播放失败

        void onGiveRewards(String msg);//给予奖励
    }

}
