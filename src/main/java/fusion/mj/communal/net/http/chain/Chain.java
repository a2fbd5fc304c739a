package fusion.mj.communal.net.http.chain;

import fusion.mj.communal.net.http.Request;
import fusion.mj.communal.net.http.Response;

import java.io.IOException;

/**
 * 拦截器Chain
 */
public interface Chain {

    /**
     * 获取当前Request
     */
    Request request();

    // 传递请求给一个拦截器链
    Response proceed(Request request) throws IOException;

}
