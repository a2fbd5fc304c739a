package com.anythink.core.api;

/** Stand-in for the AnyThink SDK's description of a shown ad (an ad service, not served here). */
public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{" + placementId + "}";
    }
}
