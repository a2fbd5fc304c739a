/*
 * Reports an API call's outcome: onFailed with a code and reason, or onSuccess with a typed
 * result.
 */
package fusion.mj.communal.primary.listenercallbacks;

public interface ApiCallback<T> {
    void onFailed(int code, String reason);
    void onSuccess(T result);
}
