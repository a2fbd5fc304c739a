package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the AnyThink SDK's auto-loading rewarded video (an ad service, not served here). A
 * placement given to init counts as loaded at once; the local extras go nowhere; show plays the ad
 * through its listener on the main thread: play start, reward, play end, close.
 */
public class ATRewardVideoAutoAd {
    private static final Set<String> loaded = new HashSet<>();

    public static void init(Context context, String[] placementIds, final ATRewardVideoAutoLoadListener listener) {
        for (final String id : placementIds) {
            loaded.add(id);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardVideoAutoLoaded(id);
                }
            });
        }
    }

    public static boolean isAdReady(String placementId) {
        return loaded.contains(placementId);
    }

    public static void setLocalExtra(String placementId, Map<String, Object> extra) {
    }

    /**
     * show never checks the loaded set, so a placement never given to init still plays; the SDK
     * plays only a loaded ad.
     */
    public static void show(Activity activity, String placementId, final ATRewardVideoAutoEventListener listener) {
        final ATAdInfo info = new ATAdInfo(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayStart(info);
                listener.onReward(info);
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onRewardedVideoAdClosed(info);
            }
        });
    }
}
