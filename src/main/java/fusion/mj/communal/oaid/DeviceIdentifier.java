/*
 * Static holder for the OAID: register does nothing and getOAID ignores its context, always
 * returning the same constant field, which nothing here changes.
 */
package fusion.mj.communal.oaid;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the OAID once got for the application; "" while there is none.
 */
public final class DeviceIdentifier {
    private static final String oaid = "";

    private DeviceIdentifier() {
    }

    /** nothing to start while DeviceID supports no device: the OAID stays "" */
    public static void register(Application application) {
    }

    public static String getOAID(Context context) {
        return oaid;
    }
}
