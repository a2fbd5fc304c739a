package fusion.mj.communal.net.http;

import java.io.IOException;

/**
 * One request. isExecuted turns true once execute or enqueue has been called on it.
 */
public interface Call {
    /** Cancels the request, if possible. */
    void cancel();

    /** Schedules the request to be executed by the client's {@link HttpClient#dispatcher dispatcher}. */
    void enqueue(Callback responseCallback);

    /** Invokes the request immediately and blocks until a response or an error. */
    Response execute() throws IOException;

    boolean isCanceled();

    /**
     * Returns true if {@link #execute()} or {@link #enqueue(Callback)} has been called.
     */
    boolean isExecuted();

    /**
     * HttpClient implements this and returns a RealCall for each request.
     */
    interface Factory {
        Call newCall(Request request);
    }
}
