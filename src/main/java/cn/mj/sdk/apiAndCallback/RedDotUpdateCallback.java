/*
 * Receives both red-dot flags in one call, one flag per feature.
 */
package cn.mj.sdk.apiAndCallback;

/**
 * Tells whether new tweets / new packages are there (the float ball's red dot).
 */
public interface RedDotUpdateCallback {
	void onFinish(boolean tweetFlag, boolean packageFlag);
}
