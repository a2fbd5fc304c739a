package com.mobile.auth.gatewayauth;

/** Stand-in for Aliyun number authentication's log reporter (a sign-in service, not served here). */
public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}
