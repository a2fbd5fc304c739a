/*
 * Single-method callback that receives the ServerLoginResult of a successful verification and
 * answers with extra string pairs.
 */
package fusion.mj.communal.primary.listenercallbacks;

import fusion.mj.communal.bean.ServerLoginResult;

import java.util.Map;

/**
 * 登录验证成功回调，返回的参数会合并到回调给游戏的登录信息中
 */
public interface IverifyListener {
    Map<String, String> onVerifySuccess(ServerLoginResult result);
}
