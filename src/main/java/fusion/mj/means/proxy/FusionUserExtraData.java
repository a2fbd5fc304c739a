package fusion.mj.means.proxy;

import fusion.mj.communal.business.InnerUserExtraData;

/**
 * Description:游戏传入的附加信息; the members are InnerUserExtraData's.
 */
public class FusionUserExtraData extends InnerUserExtraData {
}
