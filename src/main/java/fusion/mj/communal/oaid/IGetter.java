package fusion.mj.communal.oaid;

/**
 * OAID 获取结果回调
 */
public interface IGetter {

    // 获取成功
    void onOAIDGetComplete(String result);

    // 获取失败
    void onOAIDGetError(Exception error);
}
