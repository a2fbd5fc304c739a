package com.anythink.rewardvideo.api;

import com.anythink.core.api.AdError;

/** Stand-in for the AnyThink SDK's auto-load listener of rewarded video (an ad service, not served here). */
public interface ATRewardVideoAutoLoadListener {
    void onRewardVideoAutoLoaded(String placementId);

    void onRewardVideoAutoLoadFail(String placementId, AdError adError);
}
