package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

/**
 * Stand-in for the TapTap SDK's login (a sign-in service, not served here). The user always
 * accepts: the answer comes on the main thread with an account made from the request, its open id
 * and union id from the client id given to TapTapSdk.init, its access token from the client token
 * and the scopes asked for. Without init the login fails.
 */
public class TapTapLogin {
    private static TapTapAccount current;

    /**
     * No authorization page opens and the activity is unused, so onCancel is never called; the SDK
     * shows the user TapTap's authorization, which the user may cancel.
     */
    public static void loginWithScopes(Activity activity, final String[] scopes, final TapTapCallback<TapTapAccount> callback) {
        final TapTapSdkOptions options = TapTapSdk.getOptions();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (options == null || TextUtils.isEmpty(options.getClientId())) {
                    callback.onFail(new TapTapException("TapTapSdk not initialized"));
                    return;
                }
                String accessToken = "tap_token-" + options.getClientToken() + "-" + TextUtils.join(",", scopes);
                current = new TapTapAccount(accessToken, "tap_open-" + options.getClientId(), "tap_union-" + options.getClientId());
                callback.onSuccess(current);
            }
        });
    }

    public static TapTapAccount getCurrentTapAccount() {
        return current;
    }

    public static void logout() {
        current = null;
    }
}
