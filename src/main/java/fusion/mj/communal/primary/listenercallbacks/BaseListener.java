/*
 * Single-method callback that hands back a server request's returned data as a string.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 服务端请求结果回调，result 为返回的数据
 */
public interface BaseListener {
    void onResult(String result);
}
