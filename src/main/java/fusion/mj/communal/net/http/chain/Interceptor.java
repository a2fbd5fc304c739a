/*
 * Contract for one link of the HTTP request chain.
 */
package fusion.mj.communal.net.http.chain;

import fusion.mj.communal.net.http.Response;

import java.io.IOException;

/**
 * 请求拦截器
 */

public interface Interceptor {
    Response doNext(Chain chain) throws IOException;
}
