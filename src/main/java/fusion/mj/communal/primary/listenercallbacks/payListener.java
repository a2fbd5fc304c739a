/*
 * Callback pair for a channel payment's success or failure, each with a message string.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 渠道支付回调
 */
public interface payListener {
    void onPaySuc(String msg);

    void onPayFail(String msg);
}
