package com.mobile.auth.gatewayauth;

import android.content.Context;

/** Stand-in for Aliyun number authentication's auth-page click listener (a sign-in service, not served here). */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
