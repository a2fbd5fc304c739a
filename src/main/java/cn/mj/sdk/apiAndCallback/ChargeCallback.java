package cn.mj.sdk.apiAndCallback;

/**
 * Receives a result code together with the order result (JSON) or a message.
 */
public interface ChargeCallback {
	void callback(int code, String result);
}
