package com.mobile.auth.gatewayauth;

/** Stand-in for Aliyun number authentication's token listener (a sign-in service, not served here). */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
