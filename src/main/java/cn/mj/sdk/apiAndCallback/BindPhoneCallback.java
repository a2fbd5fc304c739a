/*
 * Single-method callback that reports only an integer result code.
 */
package cn.mj.sdk.apiAndCallback;

public interface BindPhoneCallback {
	public void callback(int code);
}
