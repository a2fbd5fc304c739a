package com.taptap.sdk.core;

import android.content.Context;

/** Stand-in for the TapTap SDK's entry point (a sign-in service, not served here): keeps the options. */
public class TapTapSdk {
    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
    }

    public static TapTapSdkOptions getOptions() {
        return options;
    }
}
