/*
 * Generic callback that carries an integer result code and an untyped payload.
 */
package cn.mj.sdk.apiAndCallback;

public interface SdkCallBack {
	void callback(int code, Object obj);
}
