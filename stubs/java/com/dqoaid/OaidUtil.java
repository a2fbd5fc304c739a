package com.dqoaid;

import android.content.Context;

/**
 * Stand-in for the device-id SDK's entry class (a wrapper over the MSA OAID SDK and its native
 * library). Only the members MiitHelperManager calls; no native library is loaded and no id is read.
 */
public class OaidUtil {

    public OaidUtil() {
    }

    /** the real one loads the SDK's native library; here nothing is loaded */
    public static void loadLibrary(String name) {
    }

    public void InitEntry(Context context) {
    }

    /** @return false: no certificate can be checked without the SDK */
    public static boolean InitCert(Context context, String pem) {
        return false;
    }
}
