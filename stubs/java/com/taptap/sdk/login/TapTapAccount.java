package com.taptap.sdk.login;

/**
 * Stand-in for a signed-in TapTap account (a sign-in service, not served here). The access token
 * is an object, as in the SDK; its text is what the app sends on.
 */
public class TapTapAccount {
    private final Object accessToken;
    private final String openId;
    private final String unionId;

    TapTapAccount(Object accessToken, String openId, String unionId) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.unionId = unionId;
    }

    public Object getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Always empty here; the SDK gives the account's avatar URL.
     */
    public String getAvatar() {
        return "";
    }

    public String getUnionId() {
        return unionId;
    }
}
