/*
 * Sends each ILog level to the FLogger method of the same level, always with the fixed tag f_sdk.
 */
package fusion.mj.communal.net.http;

import fusion.mj.communal.utils.various.FLogger;

public class HttpLog implements ILog {
    private static final String TAG = "f_sdk";

    @Override
    public void i(String message) {
        FLogger.i(TAG,message);
    }

    @Override
    public void d(String message) {
        FLogger.d(TAG,message);
    }

    @Override
    public void w(String message) {
        FLogger.w(TAG,message);
    }

    @Override
    public void e(String message) {
        FLogger.e(TAG,message);
    }
}
