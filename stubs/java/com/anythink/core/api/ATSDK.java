package com.anythink.core.api;

import android.content.Context;

/**
 * Stand-in for the AnyThink (Taku) ad SDK's entry point (an ad service, not served here): nothing
 * to set up and no traffic.
 */
public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
    }

    public static void start() {
    }
}
