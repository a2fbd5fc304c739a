/*
 * Runs one HTTP request through a fixed interceptor chain, either directly on the caller's thread
 * via execute() or by handing an AsyncCall to the client's dispatcher. Both paths build the same
 * chain. Cancellation is a flag checked after the response arrives, and the dispatcher is always
 * told when an async call ends.
 */
package fusion.mj.communal.net.http;

import fusion.mj.communal.net.http.chain.ChainManager;
import fusion.mj.communal.net.http.chain.Interceptor;
import fusion.mj.communal.net.http.chain.ReRequestInterceptor;
import fusion.mj.communal.net.http.chain.RealRequestInterceptor;
import fusion.mj.communal.net.http.chain.RequestHeaderInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RealCall implements Call, Cloneable{

    private final HttpClient client;

    private final Request request;
    /**
     * Volatile because cancel() may run on a different thread from the AsyncCall that reads it.
     */
    private volatile boolean canceled = false;      // 用了请求取消 的标志
    private boolean isExecuted = false;     // 是否实行

    public RealCall(HttpClient client, Request request) {
        this.request = request;
        this.client = client;
    }

    public HttpClient getClient(){
        return client;
    }

    @Override
    public Response execute() throws IOException {
        return getResponseWithInterceptorChain();
    }

    @Override
    public void enqueue(Callback callback) {

        // The lock makes check-and-set atomic, so of two racing enqueue() calls one proceeds and
        // the other throws.
        synchronized (this){
            if(isExecuted){
                throw  new IllegalStateException("不能被重复的执行 enqueue Already Executed");
            }
            isExecuted = true;
        }

        client.dispatcher().enqueue(new AsyncCall(callback));
    }

    @Override
    public void cancel() {
        // Only sets the flag; AsyncCall.run reads it once the chain has returned and then reports
        // a failure in place of the response.
        canceled = true;
    }

    @Override
    public boolean isExecuted() {
        return isExecuted;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    protected Call clone()  {
        // The copy shares client and request but starts with fresh flags, so it can be enqueued
        // even if this call already was.
        return new RealCall(client,request);
    }


    private Response getResponseWithInterceptorChain() throws IOException {
        List<Interceptor> interceptors = new ArrayList<>();

        // The list is rebuilt on every call; ChainManager starts at index 0, so the retry
        // interceptor comes first and the real request is added last.
        interceptors.add(new ReRequestInterceptor());            // 重试 拦截器
        interceptors.add(new RequestHeaderInterceptor());        // 请求属性 加工
        interceptors.add(new RealRequestInterceptor());          // 真实请求


        ChainManager chain = new ChainManager(interceptors, 0, request, RealCall.this);

        return chain.proceed(request);
    }


    final class AsyncCall implements Runnable {

        private Callback callback;


        public Request getRequest(){
            return request;
        }

        public AsyncCall(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Set just before a callback runs, so an exception thrown inside the user's callback
            // is only logged, not reported through onFailure a second time.
            boolean signalledCallback = false;

            try {
                // ===== 请求发出 getResponseWithInterceptorChain ======= //
                Response response = getResponseWithInterceptorChain();
                // Either a client-wide or a per-call cancel turns a received response into a
                // failure.
                boolean canceled = client.isCanceled() || isCanceled();
                signalledCallback = true;

                if(canceled)
                    callback.onFailure(RealCall.this, new IOException("用户取消了 Canceled"));
                else
                    callback.onResponse(RealCall.this, response);

            } catch (IOException e) {                                   //上面抛出
                if(signalledCallback)
                {
                    client.getLog().e("用户使用过程中 出错了...");
                    e.printStackTrace();
                }
                else {
                    callback.onFailure(RealCall.this, new IOException("HTTP getResponseWithInterceptorChain 错误",e));
                }
            }catch (Exception e){
                if(signalledCallback)
                {
                    client.getLog().e(e.getMessage());
                    e.printStackTrace();
                }
                else {
                    callback.onFailure(RealCall.this, new IOException( e));
                }
            }
            finally {
                // Runs on every path, including callback exceptions, so the dispatcher always
                // learns this call has ended.
                client.dispatcher().finished(this);
            }
        }
    }
}
