/*
 * Shared constants: the log tag used by the activity and helpers, plus an empty-string value.
 */
package com.sytevo.unity3d.Define;

public class BaseDefine {
    public static final String SELF_LOG_TAG = "SelfSDK";
    public static final String EMPTY = "";
}
