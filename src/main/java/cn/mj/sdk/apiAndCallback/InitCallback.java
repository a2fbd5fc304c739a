/*
 * Receives the result of the SDK init as a code and a message.
 */
package cn.mj.sdk.apiAndCallback;

/**
 * Result of the SDK init: code 0 = success, 1 = failure.
 */
public interface InitCallback {
	void callback(int code, String msg);
}
