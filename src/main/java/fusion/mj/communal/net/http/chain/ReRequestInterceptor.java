/*
 * Retries the rest of the chain with ChainManager's current request, up to the client's retry
 * count, and returns the first success. With a count of 3, attempts run at i = 0, 1 and 2, logging
 * the retry and URL on the second and third. If every attempt throws, the last IOException is
 * rethrown. A count of 0 means one plain attempt.
 */
package fusion.mj.communal.net.http.chain;

import fusion.mj.communal.net.http.HttpClient;
import fusion.mj.communal.net.http.Response;

import java.io.IOException;

/**
 * 网络重试拦截器
 */
public final class ReRequestInterceptor implements Interceptor {
    @Override
    public Response doNext(Chain chain) throws IOException {
        //实例化chain
        ChainManager chainManager = (ChainManager) chain;
        //获取当前的Client
        HttpClient client = chainManager.getCall().getClient();
        IOException lastException = null;
        //判断是否开启了重试机制
        if (client.getRecount() != 0) {
            //循环重试联网
            for (int i = 0; i < client.getRecount(); i++) {
                try {
                    if (i >= 1) {
                        client.getLog().i("retry times:" + i);
                        // 除了第一次，剩下的每次打印重试信息
                        client.getLog().i("host:" + chainManager.request().getUrl());
                    }
                    return chain.proceed(chainManager.request());
                } catch (IOException e) {
                    lastException = e;
                }
            }
        } else {
            // 未开启重试时只请求一次
            return chain.proceed(chainManager.request());
        }
        throw lastException;
    }
}
