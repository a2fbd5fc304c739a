/*
 * Sends a short log record to the server through one shared LoggerManager. log builds a form of
 * type, log_type and desc, asks PolymerUrls for the endpoint, and posts the form with
 * PolymerApiUtil. The channel name and version it sends come from the channel module for
 * FusionCommonSdk's current context.
 */
package fusion.mj.communal.business;

import android.content.Context;

import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.means.module.ModuleFactory;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 日志记录器, 发送日志至服务器
 */
public class LoggerManager {
    private String channelName = "daqian";
    private String channelVersion = "1.0";
    static LoggerManager instance;

    static {
        // Created when the class loads, so get() hands out this instance from the first call and
        // every caller shares the same channelName and channelVersion.
        instance = new LoggerManager();
    }

    public static LoggerManager get() {
        return instance;
    }

    public void init(String channelName, String channelVersion) {
        this.channelName = channelName;
        this.channelVersion = channelVersion;
    }

    public void log(String type, String log_type, String desc) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("log_type", log_type);
        params.put("desc", desc);
        String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "log", "buoy_log");
        Context context = FusionCommonSdk.getInstance().getContext();
        // Both listeners have empty bodies, so neither a reply nor an error is passed back to the
        // caller of log, which returns no result.
        PolymerApiUtil.asyncPostNafCommonApi(ModuleFactory.getInstance().getChannelModule(context).getChannelName(),
                ModuleFactory.getInstance().getChannelModule(context).getChannelVersion(),
                url,
                params, new ResponseListener<BaseResultInfo>() {
                    @Override
                    public void onResponse(BaseResultInfo baseResultInfo) {
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                    }
                }
        );

    }
}
