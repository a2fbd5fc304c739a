/*
 * Gives access to one UrlBuilder instance of its own through getInstance, plus a static PARPY_URL
 * field that stays null until assigned.
 */
package fusion.mj.communal.urlRequest;

import cn.mj.sdk.apiAndCallback.UrlBuilder;

/**
 * 聚合层的服务器地址，与 UrlBuilder 相同的类型编号和 json 字段（单独一份实例），
 * 另有 init 接口下发的支付地址 PARPY_URL
 */
public class PolymerUrls extends UrlBuilder {

    private static final PolymerUrls _instance = new PolymerUrls();

    /**
     * init 接口返回的 pay_url
     */
    public static String PARPY_URL;

    public static PolymerUrls getInstance() {
        return _instance;
    }
}
