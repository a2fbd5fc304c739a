/*
 * Reports OAID support; supportedOAID ignores its context and always returns false.
 */
package fusion.mj.communal.oaid;

import android.content.Context;

/**
 * OAID support of the device. OAID is read through a vendor's IOAID implementation; this build holds
 * none, so no device counts as supported (the MSA helper in utils.various is tried first anyway).
 */
public final class DeviceID {

    private DeviceID() {
    }

    public static boolean supportedOAID(Context context) {
        return false;
    }
}
