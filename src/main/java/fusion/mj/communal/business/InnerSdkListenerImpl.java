/*
 * Adapts the package's InnerSdkListener to the public FusionsdkListener by passing each callback
 * straight through with the same arguments and no added logic.
 */
package fusion.mj.communal.business;

import fusion.mj.means.callback.FusionsdkListener;

public class InnerSdkListenerImpl implements InnerSdkListener {
    FusionsdkListener fusionsdkListener;

    /**
     * Keeps the wrapped listener for the object's lifetime; a null one is accepted here but makes
     * the first forwarded callback throw NullPointerException.
     */
    public InnerSdkListenerImpl(FusionsdkListener fusionsdkListener) {
        this.fusionsdkListener = fusionsdkListener;
    }

    @Override
    public void initSuc(String msg) {
        fusionsdkListener.initSuc(msg);
    }

    @Override
    public void initFailed(String msg) {
        fusionsdkListener.initFailed(msg);
    }

    @Override
    public void onLoginSuc(String extraInfo) {
        fusionsdkListener.onLoginSuc(extraInfo);
    }

    @Override
    public void onLoginFailed(String msg) {
        fusionsdkListener.onLoginFailed(msg);
    }

    @Override
    public void onLogout(boolean isSuc) {
        fusionsdkListener.onLogout(isSuc);
    }

    @Override
    public void onPaySuc(String msg) {
        fusionsdkListener.onPaySuc(msg);
    }

    @Override
    public void onPayFail(String desc) {
        fusionsdkListener.onPayFail(desc);
    }

    @Override
    public void onExit() {
        fusionsdkListener.onExit();
    }

    @Override
    public void onResult(int code, String msg) {
        // Codes and messages pass through unchanged; no mapping happens between the two listener
        // types.
        fusionsdkListener.onResult(code, msg);
    }
}
