/*
 * Runs one request through the IRequest and turns the result into a Response. A 200 status has its
 * whole body read into a byte array, and any other status becomes an IOException. The Response
 * carries the headers and the time the exchange took. Timeouts and other I/O failures reach the
 * caller as exceptions, and a bad URL is rethrown unchecked with the URL in its message.
 */
package fusion.mj.communal.net.http;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;

 final class BasicNetwork implements Network {
    private final IRequest iRequest;

    BasicNetwork(IRequest iRequest) {
        this.iRequest = iRequest;
    }

    @Override
    public Response performRequest(Request httpRequest)  throws Exception {
        // elapsedRealtime counts from boot and is not moved by wall-clock changes, so the later
        // difference is a true duration in milliseconds.
        long requestStart = SystemClock.elapsedRealtime();
        HttpResponse httpResponse = null;
        byte[] responseContents = null;
        List<Header> responseHeaders = Collections.emptyList();
        try {
            httpResponse = iRequest.executeRequest(httpRequest);
            int statusCode = httpResponse.getStatusCode();

            responseHeaders = httpResponse.getHeaders();

            if (statusCode == HttpURLConnection.HTTP_OK){
                // Some responses do not have content.  We must check.
                InputStream is = httpResponse.getContent();
                if (is != null) {
                    responseContents = inputStream2Bytes(is,httpResponse.getContentLength());
                } else {
                    // A missing stream counts as an empty body, so a 200 never yields null data.
                    responseContents = new byte[0];
                }

                return new Response(statusCode, responseContents, false,
                        SystemClock.elapsedRealtime() - requestStart, responseHeaders);
            }else{
                // A non-200 status leaves responseContents null, so the IOException handler below
                // turns this into the fixed-message IOException.
                throw new IOException();
            }

        } catch (SocketTimeoutException e) {
            // Both exceptions here are subtypes of IOException, so they are caught before the
            // general handler: timeouts pass through as they are, and bad URLs are wrapped.
            throw e;

        } catch (MalformedURLException e) {
            throw new RuntimeException("Bad URL " + httpRequest.getUrl(), e);
        } catch (IOException e) {
                // A null httpResponse means executeRequest itself failed, so its exception is
                // rethrown unchanged.
                if (httpResponse == null) {
                    throw e;
                } else {
                    int statusCode = httpResponse.getStatusCode();
                    // responseContents stays null unless the body was read in full, which covers
                    // both a non-200 status and a failed read.
                    if(responseContents == null) {
                        throw new IOException("无法链接服务器");
                    }else {
                        return new Response(statusCode, responseContents, false, SystemClock.elapsedRealtime() - requestStart, responseHeaders);
                    }
                }
        }
    }

    private byte[] inputStream2Bytes(InputStream is,int length) throws IOException {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // read returns -1 at end of stream, and with a 1024-byte buffer it does not return 0,
            // so the loop runs to the end of the stream.
            while ((bytesRead = is.read(buffer)) > 0) {
                baos.write(buffer, 0, bytesRead);
            }
            return baos.toByteArray();
        } finally {
            // The stream is closed even when reading fails, and a close failure is only printed so
            // it does not replace the read result.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (baos != null) {
                baos.close();
            }
        }
    }
}
