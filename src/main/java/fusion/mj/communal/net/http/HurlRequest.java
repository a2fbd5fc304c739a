/*
 * Performs one HTTP exchange with HttpURLConnection for a Request and wraps the result in an
 * HttpResponse. executeRequest sets timeouts, method and headers, writes the body when there is
 * one, then collects the status, headers and response stream. getMethodName turns the
 * Request.METHOD int into the method name. The returned stream is left open and unread, so whoever
 * takes the HttpResponse must read and close it.
 */
package fusion.mj.communal.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 基于 HttpURLConnection 的请求实现。请求头里手动带了 Accept-Encoding: gzip，
 * 连接不会自动解压，所以 gzip 的内容在这里解压。
 */
class HurlRequest extends IRequest {

    @Override
    public HttpResponse executeRequest(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(request.getTimeout());
        connection.setReadTimeout(request.getReadtimeout());
        connection.setUseCaches(false);
        connection.setDoInput(request.isDoInput());
        connection.setRequestMethod(getMethodName(request.getMethod()));

        // A body is sent only when the request allows output and has non-null bytes; otherwise
        // nothing is written, even for POST.
        byte[] body = request.isDoOutput() ? request.getBody() : null;
        Map<String, String> headers = request.getHeader();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Content-Length 由连接按实际写出的内容设置
                if ("Content-Length".equalsIgnoreCase(entry.getKey())) {
                    continue;
                }
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if (body != null) {
            connection.setDoOutput(true);
            // Fixed-length mode streams the bytes out without buffering them and sends a
            // Content-Length equal to body.length, e.g. 512 for a 512-byte body.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }

        int statusCode = connection.getResponseCode();
        // HttpURLConnection gives -1 when the reply is not valid HTTP, so no status can be
        // reported.
        if (statusCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        List<Header> headerList = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // The entry with a null key holds the status line, which is not a header.
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headerList.add(new Header(entry.getKey(), value));
                }
            }
        }
        InputStream content;
        try {
            // getInputStream throws for error statuses such as 404, so the body then comes from
            // the error stream, which is null when the server sent none.
            content = connection.getInputStream();
        } catch (IOException e) {
            content = connection.getErrorStream();
        }
        if (content != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            content = new GZIPInputStream(content);
        }
        // getContentLength is -1 when the length is unknown, and for gzip it counts the compressed
        // bytes.
        return new HttpResponse(statusCode, headerList, connection.getContentLength(), content);
    }

    private static String getMethodName(int method) {
        switch (method) {
            case Request.METHOD.POST:
                return "POST";
            case Request.METHOD.PUT:
                return "PUT";
            case Request.METHOD.DELETE:
                return "DELETE";
            case Request.METHOD.HEAD:
                return "HEAD";
            case Request.METHOD.OPTIONS:
                return "OPTIONS";
            case Request.METHOD.TRACE:
                return "TRACE";
            case Request.METHOD.PATCH:
                return "PATCH";
            // Unknown method codes fall back to GET.
            default:
                return "GET";
        }
    }
}
