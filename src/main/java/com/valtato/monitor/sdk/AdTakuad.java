/*
 * Rewarded-video module built on the ATSDK library; its other ad types are empty. init keeps the
 * Application and gives WebView its own data directory in non-main processes, and onLaunchApp
 * reads app id, key and placement id from meta-data, starts the SDK and begins auto-preloading
 * that placement. showRewarded runs onLaunchApp lazily, shows a preloaded ad and maps the
 * library's events onto AdCallback. The fields isOnLaunchApp, isRewarded and mAdCallback are
 * shared between these methods and the event listener.
 */
package com.valtato.monitor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;

import java.util.HashMap;
import java.util.Map;

public class AdTakuad extends AdMonitorListener {
    private String TAG = "AdTakuad";
    /**
     * Records whether the latest onLaunchApp found both the app id and the app key.
     */
    private boolean isOpen = false;
    /**
     * Set only after id and key pass their check, so while either is missing every showRewarded
     * call retries onLaunchApp.
     */
    boolean isOnLaunchApp = false;
    /** Whether the ad being shown has given its reward. */
    boolean isRewarded = false;
    Application mApplication;
    /**
     * The event listener reads this field rather than a captured parameter, so its events go to
     * whichever callback the latest showRewarded stored.
     */
    AdMonitorListener.AdCallback mAdCallback;


    /******************************配置参数start**********************************/

    String taku_app_rewarded_id;
    /******************************配置参数end**********************************/

    @Override
    void init(Application application) {
        this.mApplication = application;
        // Application.getProcessName and WebView.setDataDirectorySuffix exist from API 28; WebView
        // needs a separate data directory for each process that uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 非主进程中为 WebView 设置独立的数据目录后缀
            String processName = Application.getProcessName();
            String packageName = application.getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    void onLaunchApp(Context context) {
        Log.i(TAG, "onLaunchApp: ");
        //参数
        String taku_app_id = getMetaString(mApplication,"taku_app_id");
        String taku_app_key = getMetaString(mApplication,"taku_app_key");
        if (TextUtils.isEmpty(taku_app_id) || TextUtils.isEmpty(taku_app_key)) {
            Log.e(TAG, "init: 参数为空");
            isOpen = false;
            return;
        }
        isOpen = true;

        // Set before the placement check, so a missing placement id is not retried later;
        // showRewarded then stops at its own empty check.
        isOnLaunchApp = true;
        ATSDK.init(mApplication, taku_app_id, taku_app_key);

        taku_app_rewarded_id = getMetaString(context,"taku_app_rewarded_id");
        if (TextUtils.isEmpty(taku_app_rewarded_id)){
            Log.e(TAG, "onLaunchApp: taku_app_rewarded_id为空");
            return;
        }

        // start and the preload run only once a placement id is present.
        ATSDK.start();

        //自动预加载广告
        ATRewardVideoAutoAd.init(context, new String[]{taku_app_rewarded_id}, new ATRewardVideoAutoLoadListener() {
            @Override
            public void onRewardVideoAutoLoaded(String placementId) {
                //仅表示加载成功，并无调用到展示接口
                Log.e(TAG, "onRewardVideoAutoLoaded: 自动加载广告成功"+placementId );
            }

            @Override
            public void onRewardVideoAutoLoadFail(String placementId, AdError errorCode) {
                Log.e(TAG, "onRewardVideoAutoLoaded: 自动加载广告失败"+placementId );
            }
        });

    }

    /**
     * The interstitial, splash, banner and native methods are empty in this module, so the
     * manager's calls for them show nothing and fire no callback.
     */
    @Override
    void showInter(Context context, AdMonitorListener.AdCallback adCallback) {

    }

    @Override
    void showRewarded(Context context, AdCallback adCallback, String model, String user_id, String user_custom_data) {
        // Lazy start for callers that never invoked onLaunchApp through the manager.
        if(!isOnLaunchApp) {
            onLaunchApp(context);
        }
        mAdCallback = adCallback;
        if(mAdCallback == null) {
            Log.e(TAG, "showRewarded: AdCallback为空" );
            return;
        }
        if (TextUtils.isEmpty(taku_app_rewarded_id)){
            Log.e(TAG, "showRewarded: taku_app_rewarded_id为空");
            return;
        }

        // A placement with no cached ad reports onAdFail with state 0 right away instead of
        // waiting, leaving the retry to the caller.
        boolean ready = ATRewardVideoAutoAd.isAdReady(taku_app_rewarded_id);
        if (!ready){
            Log.e(TAG, "showRewarded: 广告还没准备好,请稍后重试");
            mAdCallback.onAdFail(0,"广告还没准备好,请稍后重试");
            return;
        }

        //设置透传参数
        if (!TextUtils.isEmpty(user_id)){
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("user_id", user_id);
            extraMap.put("user_custom_data", user_custom_data);
            ATRewardVideoAutoAd.setLocalExtra(taku_app_rewarded_id, extraMap);
        }

        // Reset for each show so a reward from an earlier ad does not suppress the close-time
        // failure report of this one.
        isRewarded = false;
        // The context is cast to Activity here, so a non-Activity context throws
        // ClassCastException.
        ATRewardVideoAutoAd.show((Activity) context, taku_app_rewarded_id, new ATRewardVideoAutoEventListener() {
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdPlayStart: ");
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.e(TAG, "onRewardedVideoAdPlayEnd:");
                // The end of playback reports onAdShowed; the reward itself is reported separately
                // through onReward.
                mAdCallback.onAdShowed();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorInfo, ATAdInfo entity) {
                Log.e(TAG, "onRewardedVideoAdFailed:"+errorInfo.getFullErrorInfo());
                mAdCallback.onAdFail(0, "播放失败" + errorInfo.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdClosed: ");
                // Closing reports onAdFail only when this ad gave no reward.
                if (!isRewarded) {
                    mAdCallback.onAdFail(0,"广告被关闭");
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.i(TAG, "onRewardedVideoAdPlayClicked: ");
            }

            @Override
            public void onReward(ATAdInfo entity) {
                Log.i(TAG, "onReward: ");
                // Marks the reward so onRewardedVideoAdClosed, if it runs afterwards, skips its
                // failure report.
                isRewarded = true;
                mAdCallback.onRewardVideoCompleted();
            }
        });
    }

    @Override
    void showSplash(Context context, AdMonitorListener.AdCallback adCallback) {

    }

    @Override
    void showBanner(Context context, AdMonitorListener.AdCallback adCallback) {

    }

    @Override
    void showNative(Context context, AdMonitorListener.AdCallback adCallback) {

    }


}
