package fusion.mj.communal;

/**
 * 发布开关
 */
public class ReleaseSwitch {
    /**
     * 日志开关，可由 fusionReceiver 广播或 open_log 配置打开
     */
    public static boolean SHOW_LOG = false;
    /**
     * 线上环境，取 meta-data fusion_online
     */
    public static boolean ON_LINE = true;
}
