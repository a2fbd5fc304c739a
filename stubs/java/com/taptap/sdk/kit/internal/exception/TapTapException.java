package com.taptap.sdk.kit.internal.exception;

/** Stand-in for the TapTap SDK's error (a sign-in service, not served here). */
public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
