/*
 * Receives login outcomes: a failure message, a server login result, or request parameters paired
 * with an IverifyListener, and logout with a needBack flag.
 */
package fusion.mj.communal.primary.listenercallbacks;

import fusion.mj.communal.bean.ServerLoginResult;

import java.util.Map;

public interface loginStateListener {
    void onLoginFailed(String error);
    void onLoginSuc(ServerLoginResult serverLoginResult);
    void onLoginSuc(Map<String,String> params, IverifyListener listener);
    void onLogout(boolean needBack);
}
