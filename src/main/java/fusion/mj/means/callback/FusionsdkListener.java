package fusion.mj.means.callback;

import fusion.mj.communal.business.InnerSdkListener;

/**
 * Description:游戏的sdk回调监听器; the callbacks are InnerSdkListener's.
 */
public interface FusionsdkListener extends InnerSdkListener {
}
