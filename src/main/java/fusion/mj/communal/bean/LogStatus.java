package fusion.mj.communal.bean;

/**
 * 只读取 data 中的 d
 */
public class LogStatus extends BaseResultInfo {
}
