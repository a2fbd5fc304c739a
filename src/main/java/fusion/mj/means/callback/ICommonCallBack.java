/*
 * Result callback carrying a code and a message, for success or for failure.
 */
package fusion.mj.means.callback;

/**
 * 通用结果回调
 */
public interface ICommonCallBack {
    void onSuccess(int code, String message);

    void onFailed(int code, String message);
}
