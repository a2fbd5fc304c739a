package com.mobile.auth.gatewayauth;

/** Stand-in for Aliyun number authentication's pre-login listener (a sign-in service, not served here). */
public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
