/*
 * Callback that receives whether the user is real-name verified, and an age.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 实名信息查询回调
 */
public interface RealNameCallback {
    void onGetRealNameResult(boolean isRealName, int age);
}
