package fusion.mj.means.proxy;

import fusion.mj.communal.business.InnerPayParams;

/**
 * Description:游戏传入的支付参数; the members are InnerPayParams'.
 */
public class FusionPayParams extends InnerPayParams {
}
