/*
 * Callback receiving the exception when a request fails or returns non-200.
 */
package fusion.mj.communal.net.http;

/**
 * HttpRequestManager 相应错误接口，网络请求失败，或响应结果中状态码不为 200
 *
 */
public interface ResponseErrorListener {

	void onErrorResponse(Exception e);
}
