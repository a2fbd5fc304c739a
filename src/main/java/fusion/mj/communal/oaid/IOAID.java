package fusion.mj.communal.oaid;

/**
 * 获取 OAID 的接口
 */
public interface IOAID {

    // 是否支持
    boolean supported();

    // 发起 OAID 获取流程
    void doGet(IGetter getter);

}
