package fusion.mj.communal.net.http.chain;

import fusion.mj.communal.net.http.Request;
import fusion.mj.communal.net.http.Response;

import java.io.IOException;
import java.util.Map;

/**
 * 请求头拦截器，有请求体且 method 为 POST 时补充 Content-Length 与 Content-Type
 */

public final class RequestHeaderInterceptor implements Interceptor {
    @Override
    public Response doNext(Chain chain) throws IOException {
        ChainManager chainManager = (ChainManager) chain;
        Request request = chainManager.request();
        Map<String, String> headers = request.getHeader();
        byte[] body = request.getBody();
        // Headers are only set for POST with a non-null body. The header map is mutated in
        // place. Content-Length is the byte count, so a 5-byte body gives "5".
        if (body != null) {
            if (Request.METHOD.POST == request.getMethod()) {
                // 设置请求头参数
                headers.put("Content-Length", body.length + "");
                headers.put("Content-Type", request.getBodyContentType());
            }
        }
        return chain.proceed(request);
    }
}
