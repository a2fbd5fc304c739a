/*
 * Defines the contract every ad module implements so the manager can forward calls to it: init
 * once with the Application, onLaunchApp to start the module's ad SDK, then show calls that report
 * back through AdCallback. Subclasses read their settings from the app's manifest meta-data
 * through the two helpers at the end.
 */
package com.valtato.monitor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public abstract class AdMonitorListener {
    abstract void init(Application application);

    abstract void onLaunchApp(Context context);

    /**
     * 显示插屏广告
     * @param context
     */
    abstract void showInter(Context context, AdCallback adCallback);

    /**
     * 显示激励视频
     * @param context
     */
    abstract void showRewarded(Context context,AdCallback adCallback,String model, String user_id, String user_custom_data);

    /**
     * 显示开屏
     * @param context
     */
    abstract void showSplash(Context context,AdCallback adCallback);

    /**
     * 显示banner
     * @param context
     */
    abstract void showBanner(Context context,AdCallback adCallback);

    /**
     * 显示信息流
     * @param context
     */
    abstract void showNative(Context context,AdCallback adCallback);

    /**
     * Results of a show request: onAdShowed, onAdFail with a state code and message, and
     * onRewardVideoCompleted when a reward is granted. In the rewarded module shown here, closing
     * an ad that gave no reward also arrives as onAdFail.
     */
    public interface AdCallback{
        void onAdShowed();
        void onAdFail(int state, String message);
        void onRewardVideoCompleted();
    }

    /**
     * 获取 Meta String 值
     * @param context
     * @param key
     * @return
     */
    protected String getMetaString(Context context,String key){
        // The empty default survives only when the package lookup fails; a key absent from
        // meta-data makes Bundle.getString return null, so callers check with TextUtils.isEmpty.
        String value = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取 Meta Int 值
     * @param context
     * @param key
     * @return
     */
    protected int getMetaInt(Context context,String key){
        int value = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key yields the 0 default, the same value returned when the package lookup
            // fails, so 0 cannot be told apart from a missing entry.
            value = info.metaData.getInt(key, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
