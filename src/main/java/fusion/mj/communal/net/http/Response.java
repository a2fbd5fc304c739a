/*
 * Immutable result of one request: status, body bytes, a 304 flag, elapsed milliseconds and the
 * header list. The one-argument constructor builds a result for content already held locally.
 */
package fusion.mj.communal.net.http;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

/**
 * 一次请求的结果：状态码、内容与响应头
 */
public class Response {
    /** HTTP 状态码 */
    public final int statusCode;
    /** 响应内容 */
    public final byte[] data;
    /** 是否 304 */
    public final boolean notModified;
    /** 请求耗时，毫秒 */
    public final long networkTimeMs;
    /** 响应头 */
    public final List<Header> allHeaders;

    public Response(int statusCode, byte[] data, boolean notModified, long networkTimeMs, List<Header> allHeaders) {
        this.statusCode = statusCode;
        this.data = data;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
        this.allHeaders = allHeaders;
    }

    /**
     * 本地内容（缓存），视为 200
     */
    public Response(byte[] data) {
        // Local content counts as a 200 with no 304 flag, zero network time and an empty header
        // list.
        this(HttpURLConnection.HTTP_OK, data, false, 0, Collections.<Header>emptyList());
    }
}
