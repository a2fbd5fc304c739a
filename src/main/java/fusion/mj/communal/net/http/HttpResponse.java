/*
 * Immutable holder that the transport fills with the status code, header list, content length and
 * body stream. It only stores them, and reading the stream is left to the caller.
 */
package fusion.mj.communal.net.http;

import java.io.InputStream;
import java.util.List;

/**
 * 传输层返回的结果，content 可为 null
 */
class HttpResponse {
    private final int mStatusCode;
    private final List<Header> mHeaders;
    /**
     * The length is stored as given, and nothing here compares it with the stream.
     */
    private final int mContentLength;
    private final InputStream mContent;

    HttpResponse(int statusCode, List<Header> headers, int contentLength, InputStream content) {
        mStatusCode = statusCode;
        mHeaders = headers;
        mContentLength = contentLength;
        mContent = content;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public List<Header> getHeaders() {
        return mHeaders;
    }

    public int getContentLength() {
        return mContentLength;
    }

    public InputStream getContent() {
        return mContent;
    }
}
