package cn.mj.sdk.apiAndCallback;

/**
 * Receives a result code together with the amount as a string.
 */
public interface ChargeCallback {
	void callback(int code, String money);
}
