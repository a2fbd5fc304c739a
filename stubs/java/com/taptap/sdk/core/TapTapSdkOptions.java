package com.taptap.sdk.core;

/** Stand-in for the TapTap SDK's init options (a sign-in service, not served here). */
public class TapTapSdkOptions {
    private final String clientId;
    private final String clientToken;

    /**
     * The region is dropped here, unlike in the SDK.
     */
    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
    }

    public void setEnableLog(boolean enableLog) {
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientToken() {
        return clientToken;
    }
}
