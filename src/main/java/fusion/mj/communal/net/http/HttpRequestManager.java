/*
 * Gives one shared entry point for string HTTP requests over an HttpClient that is built on first
 * use, with a Dispatcher on the networkIO executor and a recount of 3. Asynchronous requests go
 * through enqueue, and MainResponseListener reposts each result or error to the main-thread
 * executor. syncHttpRequest blocks on execute and returns the body or an empty string. buildUrl
 * rebuilds the query URL for logging.
 */
package fusion.mj.communal.net.http;

import android.util.Log;

import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ThreadManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

public class HttpRequestManager {

    private static HttpRequestManager instance;
    private HttpClient httpClient;

    static {
        //可以使得URLConnection setRequestProperty可以任意设置去除限制
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    private HttpRequestManager() {
    }

    /**
     * Locking on the class makes the null check and the creation one step, so concurrent first
     * callers share a single instance.
     */
    public static HttpRequestManager getInstance() {
        synchronized (HttpRequestManager.class) {
            if (instance == null) {
                instance = new HttpRequestManager();
            }
            return instance;
        }
    }


    public void submitStringHttpRequest(final EMETHOD method , final String url, final Map<String, Object> params,
                                        final ResponseListener<String> responseListener, final ResponseErrorListener responseErrorListener) {
        if (httpClient == null) {
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setExecutorService(ThreadManager.getInstance().networkIO());

            httpClient = new HttpClient.Builder().dispatcher(dispatcher).setReCount(3).build();
        }

        // With this wrapper, both listeners below run on the main-thread executor and not on the
        // thread that calls the Callback.
        final MainResponseListener mainResponseListener = new MainResponseListener(responseListener, responseErrorListener, ThreadManager.getInstance().mainThread());

        Request request = new Request(url,method.getValue(),null,params);

        // The logged URL includes the params as a query string even for POST, because buildUrl
        // ignores the method.
        FLogger.d("请求链接：\n" + buildUrl(url,params));
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainResponseListener.onErrorResponse(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 delivers a body; any other status reaches the error listener as
                // a fixed-message Exception.
                if (response.statusCode == HttpURLConnection.HTTP_OK) {
                    String str = new String(response.data, Charset.forName("UTF-8"));
                    // A body that holds both '<' and '/>' is treated as markup and logged with its
                    // URL, but it is still delivered as usual.
                    if (str.contains("<") && str.contains("/>")) {
                        Log.e("f_sdk", "onResponse: 解析出现富文本内容");
                        Log.e("f_sdk", "请求链接" + buildUrl(url,params));
                        Log.e("f_sdk", "返回内容：" + str);
                    }
                    mainResponseListener.onResponse(str);
                } else {
                    mainResponseListener.onErrorResponse(new Exception("无法加载数据"));
                }
            }
        });

    }

    /**
     * 请求方式
     */
    public enum EMETHOD {

        /**
         * Each constant carries the integer code that is passed to Request as its method.
         */
        DEPRECATED_GET_OR_POST(-1),
        GET(0),
        POST(1),
        PUT(2),
        DELETE(3),
        HEAD(4),
        OPTIONS(5),
        TRACE(6),
        PATCH(7);

        private int value;

        EMETHOD(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }
    public void get(final String url,final ResponseListener<String> responseListener, final ResponseErrorListener responseErrorListener){
         submitStringHttpRequest( EMETHOD.GET, url,  responseListener,  responseErrorListener);
    }
    public void post(final String url,final ResponseListener<String> responseListener, final ResponseErrorListener responseErrorListener){
        submitStringHttpRequest( EMETHOD.POST, url,  responseListener,  responseErrorListener);
    }

    /**
     * Passes null params, so Request gets no params and the logged URL is the url unchanged.
     */
    public void submitStringHttpRequest(final EMETHOD method , final String url,final ResponseListener<String> responseListener, final ResponseErrorListener responseErrorListener) {
       submitStringHttpRequest(method,url,null,responseListener,responseErrorListener);
    }

    public String buildUrl(String url,Map<String, Object> params){
        StringBuilder buffer = new StringBuilder(url);
        if (params != null) {
            Set<String> keys = params.keySet();
            if (url.contains("?")) {
                buffer.append("&");
            } else {
                buffer.append("?");
            }
            for (String key : keys) {
                try {
                    buffer.append(key);
                    buffer.append("=");
                    buffer.append(URLEncoder.encode(String.valueOf(params.get(key)), StandardCharsets.UTF_8.name()));
                    buffer.append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Drops the separator after the last pair. For an empty map it drops the lone '?' or
            // '&', so the url comes back unchanged.
            buffer.deleteCharAt(buffer.length() - 1);
        }
       return buffer.toString();
    }

    public String syncHttpRequest(EMETHOD method,String url, Map<String, ?> params) {

        if (httpClient == null) {
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setExecutorService(ThreadManager.getInstance().networkIO());

            httpClient = new HttpClient.Builder().dispatcher(dispatcher).setReCount(3).build();
        }

        // The cast is unchecked, and the map is passed through as it is.
        Request request = new Request(url,method.value,null,(Map<String, Object>) params);

        Call call = httpClient.newCall(request);

        // A status other than 200, or an IOException, leaves reStr empty, so callers see the same
        // result for a failure and for an empty body.
        String reStr = "";
        try {
            Response response = call.execute();

            if (response.statusCode == HttpURLConnection.HTTP_OK){
                reStr =   new String(response.data, Charset.forName("UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reStr;
    }

}
