/*
 * Blocking HttpURLConnection helpers for GET and form-encoded POST requests that decode the body
 * as UTF-8. Each returns the HTTP status, or -1 if none arrived, and reports through the optional
 * ReferenceType holder: value gets the body on a 200, and exception gets any failure, including a
 * non-200 status turned into an Exception. Exceptions are stored, not thrown. The Host variants
 * can override the Host header, and httpPostHostRequest builds its connection through
 * openConnection and createConnection.
 */
package fusion.mj.communal.net.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

class NetWorkUtils {

    static {
        //可以使得URLConnection setRequestProperty可以任意设置去除限制
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    /**
     * http 请求
     */
    static int httpGetHostRequest(String link,  boolean isHost ,String hostName, ReferenceType<String> inputReference, int connTimeOut) {

        // GET request. The same timeout applies to connecting and reading.
        int resultCode = -1;
        // These are declared outside the try so that finally can close whatever was opened before
        // a failure.
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outStream = null;

        try {
            // A malformed link throws here and ends up in the holder, with resultCode still -1.
            URL url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Charset", "UTF-8");
            // The Host header is replaced only when isHost is set and hostName is non-empty;
            // otherwise it comes from the URL.
            if (isHost && !TextUtils.isEmpty(hostName)){
                conn.setRequestProperty("Host", hostName);
            }
            conn.setRequestMethod("GET");
            // Timeouts are in milliseconds, and 0 means waiting without a limit.
            conn.setConnectTimeout(connTimeOut);
            conn.setReadTimeout(connTimeOut);
            conn.setDoInput(true);// 允许进行读入操作
            conn.setDoOutput(false);// 允许进行写出操作，默认是false(不允许输出)
            conn.setUseCaches(false);

            conn.connect();

            // resultCode is set before the status check, so a non-200 code is still returned after
            // the exception below is caught.
            resultCode = conn.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                outStream = new ByteArrayOutputStream();
                // The whole body is copied into memory before decoding, so a multibyte character
                // split across chunks still decodes correctly.
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = inputStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                }
                String string = new String(outStream.toByteArray(), "UTF-8");
                // With a null holder the body is discarded and only the status code comes back.
                if (inputReference != null) {
                    inputReference.value = string;
                }
            }else{
                // Thrown only to reach the catch below, which records it in the holder; the body
                // of a non-200 response is not read.
                throw new Exception("网络错误:"+resultCode);
            }
        } catch (Exception e) {
            // Failures from a bad URL to a timeout are printed and stored instead of thrown, and
            // resultCode stays -1 unless a status arrived.
            e.printStackTrace();
            if (inputReference != null) {
                inputReference.exception = e;
            }
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // disconnect releases the connection once the body is already in memory.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resultCode;
    }

    /**
     * http post 请求
     */
    static int httpPostRequest(String link,  Map<String, Object> params ,ReferenceType<String> inputReference, int connTimeOut) {

        int resultCode = -1;
        HttpURLConnection conn = null;

        InputStream inputStream = null;
        ByteArrayOutputStream outStream = null;

        try {
            URL url = new URL(link);
            conn =  (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Charset", "UTF-8");
            // The body is sent form-encoded, and a JSON reply is requested.
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");

            conn.setConnectTimeout(connTimeOut);
            conn.setReadTimeout(connTimeOut);
            conn.setDoInput(true);// 允许进行读入操作
            conn.setUseCaches(false);

            // prepareParam gives "" for null or empty params, so the request still goes out as a
            // POST with an empty body.
            String formParams = prepareParam(params);

            byte[] data = formParams.getBytes("UTF-8");
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Opening the output stream connects the request, so the later connect() has no
                // further effect; setDoOutput and setRequestMethod must come before this call.
                DataOutputStream dataOut = new DataOutputStream(conn.getOutputStream());
                dataOut.write(data);
                dataOut.close();
            }

            conn.connect();

            resultCode = conn.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = inputStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                }
                // This decodes the same UTF-8 bytes as new String(bytes, "UTF-8") does in the GET
                // helper.
                String string = outStream.toString("UTF-8");
                if (inputReference != null) {
                    inputReference.value = string;
                }
            }else{
                // As in the GET helper, the status code is kept and the exception goes to the
                // holder.
                throw new Exception("网络异常："+resultCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (inputReference != null) {
                inputReference.exception = e;
            }
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return resultCode;
    }



    /**
     * http post 请求
     */
    static int httpPostHostRequest(String link,  Map<String, Object> params ,boolean isHost,String hostName,ReferenceType<String> inputReference, int connTimeOut) {

        // Same as httpPostRequest, but the connection comes from openConnection, and Host can be
        // overridden.
        int resultCode = -1;
        HttpURLConnection conn = null;

        InputStream inputStream = null;
        ByteArrayOutputStream outStream = null;

        try {
            URL url = new URL(link);

            // Unlike in httpPostRequest, no Charset header is set on this connection.
            conn = (HttpURLConnection) openConnection(url, connTimeOut);

            // The same Host rule as in the GET helper: it applies only when isHost is set and
            // hostName is non-empty.
            if (isHost && !TextUtils.isEmpty(hostName)){
                conn.setRequestProperty("Host", hostName);
            }

            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");

            String formParams = prepareParam(params);

            byte[] data = formParams.getBytes("UTF-8");
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                DataOutputStream dataOut = new DataOutputStream(conn.getOutputStream());
                dataOut.write(data);
                dataOut.close();
            }

            conn.connect();

            resultCode = conn.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = inputStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                }
                String string =  new String(outStream.toByteArray(),"UTF-8");
                if (inputReference != null) {
                    inputReference.value = string;
                }
            }else{
                throw new Exception("网络异常："+resultCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (inputReference != null) {
                inputReference.exception = e;
            }
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return resultCode;
    }

    /**
     * Example: {a: 1, b: "x y"} gives "a=1&b=x+y", in the map's iteration order. Values are
     * URL-encoded as UTF-8, and null is written as "null". A null or empty map gives "".
     */
    private static String prepareParam(Map<String, Object> params) throws IOException {
        // Only the values are URL-encoded; the keys are appended as they are.
        StringBuffer sb = new StringBuffer();
        if (params == null || params.isEmpty()) {
            return "";
        } else {
            for (String key : params.keySet()) {
                String param = URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8");
                // sb is empty only before the first pair, so '&' goes between pairs and never at
                // the start.
                if (sb.length() < 1) {
                    sb.append(key).append("=").append(param);
                } else {
                    sb.append("&").append(key).append("=").append(param);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Callers still choose the method and the output mode; this only sets both timeouts in
     * milliseconds, turns off caching and enables input.
     */
    private static HttpURLConnection openConnection(URL url, int timeout) throws IOException {
        HttpURLConnection connection = createConnection(url);
        connection.setConnectTimeout(timeout);// 设置连接超时
        connection.setReadTimeout(timeout);// 设置读取超时
        connection.setUseCaches(false);// 不用缓存
        connection.setDoInput(true);// 设置输入流
        return connection;
    }

    /**
     * Create an {@link HttpURLConnection} for the specified {@code url}.
     */
    private static HttpURLConnection createConnection(URL url) throws IOException {
        // The connection comes back unconnected, so callers can still apply setters.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Apply the global follow-redirects setting to this connection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());

        return connection;
    }
}
