/*
 * Callback pair for channel initialization: success with optional parameters, or failure with a
 * message.
 */
package fusion.mj.communal.primary.listenercallbacks;

import java.util.Map;

/**
 * 渠道初始化回调，params 可为 null
 */
public interface initListener {
    void initSuc(Map<String, String> params);

    void initFailed(String msg);
}
