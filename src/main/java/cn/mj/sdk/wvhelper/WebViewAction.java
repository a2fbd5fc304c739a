/*
 * Callback the page bridge uses to ask its host to close; WVInterface runs it on the main thread.
 */
package cn.mj.sdk.wvhelper;

/**
 * What the page may ask of the dialog that shows it.
 */
public interface WebViewAction {
	void close();
}
