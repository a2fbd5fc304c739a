/*
 * Performs a single GET or POST on an AsyncTask worker thread through NetWorkUtils, retrying once
 * with the host split out of the URL when the first attempt does not return 200. The result code
 * and a ReferenceType holding body or exception go via publishProgress to onProgressUpdate on the
 * UI thread, which calls exactly one of the two listeners. URL, params and method must be set
 * before execute().
 */
package fusion.mj.communal.net.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 如果需要处理自己的需要，可以创建   AsyncTask 的子类
 *  1. 如果需要 传递值给doInBackground 方法 在execute() 的时候传入值
 *  2. 如果需要 传递值给 UI主线程， 通过构造器传入的 ResponseListener
 *
 */
class RequestAsyncTask extends AsyncTask<Object, Object, Object> {

    private Map<String, Object> mParams; // 待解析 key - value
    private Map<String, String> mHeaders; // 待设置的 headers

    private String mUrl;            // 请求 URL
    private int method = 0;         // 请求方法
    private ResponseListener<String> mResponseListener; // 系统返回的 结果
    private ResponseErrorListener mResponseErrorListener; // 系统错误回调

    /**
     * Passed as the timeout argument to every NetWorkUtils call below.
     */
    private static int HTTP_TIMEOUT = 5000;
    private static int HTTP_METHOD_GET = 1;
    private static int HTTP_METHOD_POST = 2;

    RequestAsyncTask(String url,
                            ResponseListener<String> mResponseListener,
                            ResponseErrorListener mResponseErrorListener) {
        mUrl = url;
        this.mResponseListener = mResponseListener;
        this.mResponseErrorListener = mResponseErrorListener;
    }

    /**
     *  初始化实例 update map data
     * @param mParams
     */
    public void setParams(Map<String, Object> mParams) {
        if (this.mParams == null)      // 判空
            this.mParams = new HashMap<>();

        this.mParams = mParams;
    }

    public void setHeaders(Map<String, String> mHeaders) {
        this.mHeaders = mHeaders;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // 如果没有赋值Url, 后面传递进来的第一个值就是 URL
        if (mUrl == null)
            mUrl = (String) objects[0];

        ReferenceType<String> responseRef = new ReferenceType<String>(null); // 引用参数返回值
        int result = 0;
        // 设置方法为 post
        if (method == HttpRequestManager.EMETHOD.POST.getValue()) {
            result = NetWorkUtils.httpPostRequest(mUrl, mParams, responseRef, HTTP_TIMEOUT);

            // 如果网络请求状态不为 200，则尝试转换为域名请求
            if (result != HttpURLConnection.HTTP_OK) {
                String host = "";
                try {
                    URL url = new URL(mUrl);
                    host = url.getHost();
                    // 去掉 host，保留原有协议
                    mUrl = mUrl.replace(host, "");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                result = NetWorkUtils.httpPostHostRequest(mUrl, mParams, true, host, responseRef, HTTP_TIMEOUT);
            }
        } else { // 默认调用 GET
            // Unlike POST, the first GET attempt already uses the host-aware call, with the flag
            // false and an empty host.
            result = NetWorkUtils.httpGetHostRequest(mUrl, false, "", responseRef, HTTP_TIMEOUT);

            if (result != HttpURLConnection.HTTP_OK) {
                String host = "";
                try {
                    URL url = new URL(mUrl);
                    host = url.getHost();
                    mUrl = mUrl.replace(host, "");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                result = NetWorkUtils.httpGetHostRequest(mUrl, true, host, responseRef, HTTP_TIMEOUT);
            }

        }
        // Result and holder travel through progress, not the return value, so onPostExecute
        // receives null.
        this.publishProgress(result, responseRef);
        return null;
    }

    /**
     * 网络请求处理结果，切换 UI 回调
     *
     * @param values
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);

        Integer result = (Integer) values[0];
        @SuppressWarnings("unchecked")
        ReferenceType<String> responseRef = (ReferenceType<String>) values[1];

        // A 200 with a null or empty body still counts as a failure.
        if (result == HttpURLConnection.HTTP_OK
                && !TextUtils.isEmpty(responseRef.value)) {

            mResponseListener.onResponse(responseRef.value);
            return;
        }

        // 调用异常或者错误的响应结果
        if (responseRef.exception != null) {
            mResponseErrorListener.onErrorResponse(responseRef.exception);
        } else { // 为了错误处理一致性
            // A generic exception stands in when none was recorded, so the error listener never
            // gets null here.
            mResponseErrorListener.onErrorResponse(new Exception("网络异常，请求失败！"));
        }
    }


}
