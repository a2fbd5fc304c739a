package fusion.mj.means.callback;

/**
 * Description:游戏的sdk回调监听器
 */
public interface FusionsdkListener {

    /**
     * 初始化SDK成功
     *
     * @param msg 成功消息
     */
    public void initSuc(String msg);

    /**
     * 初始化SDK失败
     *
     * @param msg 失败消息
     */
    public void initFailed(String msg);

    /**
     * 登陆成功
     *
     * @param extraInfo 登录信息
     */
    public void onLoginSuc(String extraInfo);

    /**
     * 登陆失败
     *
     * @param msg 消息
     */
    public void onLoginFailed(String msg);

    /**
     * 登出
     *
     * @param isSuc 登出状态
     */
    public void onLogout(boolean isSuc);

    /**
     * 支付成功
     *
     * @param msg 结果消息
     */
    public void onPaySuc(String msg);

    /**
     * 支付失败
     *
     * @param desc 描述
     */
    public void onPayFail(String desc);

    /**
     * 退出游戏
     */
    public void onExit();

    /**
     * 结果回调
     *
     * @param code 错误码
     * @param msg  错误描述
     */
    public void onResult(int code, String msg);
}
