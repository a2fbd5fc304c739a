/*
 * Receives the outcome of the exit dialog as a message and a result code.
 */
package cn.mj.sdk.apiAndCallback;

/**
 * Result of the exit dialog: code 0 = exit confirmed, 2 = keep playing.
 */
public interface ExitCallback {
	void onFinish(String msg, int code);
}
