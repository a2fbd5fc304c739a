/*
 * Callback for the real-name page's finish report, carrying its message.
 */
package cn.mj.sdk.apiAndCallback;

/**
 * Told when the real-name page reports that verification finished.
 */
public interface CommonQxCallBack {
	void realNameOnFinish(String msg);
}
