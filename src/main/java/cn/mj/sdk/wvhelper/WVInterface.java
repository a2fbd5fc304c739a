/*
 * Exposes copy and close to page JavaScript. copy puts kfQQ on the clipboard and shows kfDesc, or
 * a default text when it is empty, as a toast; close asks the host WebViewAction to close on the
 * main thread.
 */
package cn.mj.sdk.wvhelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.mj.sdk.util.ToastUitl;

/**
 * JS bridge of the VIP page (name GAMESDK): copies the service account (QQ / WeChat id) and closes the page.
 */
public class WVInterface {
	private Context mContext;
	private String kfQQ;
	private String kfDesc;
	private WebViewAction mAction;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public WVInterface(Context ctx, String kfQQ, String kfDesc, WebViewAction action) {
		this.mContext = ctx;
		this.kfQQ = kfQQ;
		this.kfDesc = kfDesc;
		this.mAction = action;
	}

	/**
	 * Bridge methods are called on a WebView background thread, and the toast helper moves its own
	 * work to the main thread.
	 */
	@JavascriptInterface
	public void copy() {
		ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("kf", kfQQ));
		ToastUitl.ToastMessage(mContext, TextUtils.isEmpty(kfDesc) ? "已复制" : kfDesc);
	}

	@JavascriptInterface
	public void close() {
		// Posted so the action runs on the main thread; a null action makes close do nothing.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAction != null) {
					mAction.close();
				}
			}
		});
	}
}
