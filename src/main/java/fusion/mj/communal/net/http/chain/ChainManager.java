/*
 * Runs a list of interceptors in order. Each proceed wraps the given request in a new chain at the
 * next index and passes that chain to the interceptor at the current index. This chain's own index
 * never changes, so calling proceed twice runs the same interceptor again.
 */
package fusion.mj.communal.net.http.chain;

import fusion.mj.communal.net.http.RealCall;
import fusion.mj.communal.net.http.Request;
import fusion.mj.communal.net.http.Response;

import java.io.IOException;
import java.util.List;

/**
 * 拦截器链：每次 proceed 交给下一个拦截器，自身的位置不变，可重复调用（重试）
 */
public class ChainManager implements Chain {

    private final List<Interceptor> interceptors;
    private final int index;
    private final Request request;
    private final RealCall call;

    public ChainManager(List<Interceptor> interceptors, int index, Request request, RealCall call) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.call = call;
    }

    public RealCall getCall() {
        return call;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Response proceed(Request request) throws IOException {
        // The last interceptor must return its Response without calling proceed. With 3
        // interceptors, the chain handed to interceptor 2 has index 3, so its proceed fails here.
        if (index >= interceptors.size()) {
            throw new AssertionError();
        }
        ChainManager next = new ChainManager(interceptors, index + 1, request, call);
        Interceptor interceptor = interceptors.get(index);
        return interceptor.doNext(next);
    }
}
