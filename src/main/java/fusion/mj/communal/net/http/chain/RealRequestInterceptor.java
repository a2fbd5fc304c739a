/*
 * Ends the chain: it hands the request to the client's network layer instead of calling proceed,
 * and wraps any exception in an IOException for the interceptors above.
 */
package fusion.mj.communal.net.http.chain;

import fusion.mj.communal.net.http.HttpClient;
import fusion.mj.communal.net.http.Request;
import fusion.mj.communal.net.http.Response;

import java.io.IOException;

/**
 * 实际请求拦截器
 */

public final class RealRequestInterceptor implements Interceptor {
    @Override
    public Response doNext(Chain chain) throws IOException {
        ChainManager chainManager = (ChainManager) chain;
        //获取当前的Client
        HttpClient client = chainManager.getCall().getClient();
        Request request = chain.request();
        request.getBody();
        try {
            return client.getNetwork().performRequest(request);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
