/*
 * Configures a WebView for hosted pages, syncs cookies, installs a navigation client and loads a
 * URL. webSettings turns on file access, zoom support, a wide viewport, DOM storage, JavaScript
 * and geolocation, then hands navigation to MyWebViewClient. The client sends tel: links to an
 * external activity, decides which http(s) links the WebView loads itself, and covers the page
 * with an inflated error layout when a load fails. The static sWebView and errorView are shared
 * between webSettings and the client, so webSettings must run first; it resets errorView so that
 * the next error inflates a fresh layout.
 */
package cn.mj.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * Webview设置
 */
public class WebSettingsUtils {

	/**
	 * web设置
	 */
	public static void webSettings(Context context, WebView webView, String url) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);

		webSettings.setSupportMultipleWindows(false);
		webSettings.setDomStorageEnabled(true);
		/* 页面用JS跳转,需要设置WebSettings的JavaScriptEnabled属性为true */
		webSettings.setJavaScriptEnabled(true);
		/* Webkit内核,geolocation: 开启地理位置信息 */
		webSettings.setGeolocationEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		// The cookie sync manager must be created before getInstance is called, otherwise
		// getInstance throws.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();


		MyWebViewClient webViewClient = new MyWebViewClient();
		webView.setWebViewClient(webViewClient);
		Logger.d(url);
		webView.loadUrl(url);
		// The refresh button in the error layout reloads this stored WebView, not the view passed
		// to the error callback.
		sWebView = webView;
		errorView = null;
	}  

	private static WebView sWebView;

	static class MyWebViewClient extends WebViewClient {
		Activity activity;

		// 开始加载
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.d("onPageStarted");
		}

		// 加载完成
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.d("onPageFinished");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The hit-test result of the last touch decides below whether the WebView or this
			// method loads an http(s) link.
			WebView.HitTestResult hitTestResult = view.getHitTestResult();
			Logger.d("hitTestResult = "+hitTestResult);
			Logger.d("url = "+url);
			if (url.startsWith("tel:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (url.startsWith("http:") || url.startsWith("https:")) {

				// On the first page (no history) or with no hit-test result, returning false lets
				// the WebView load the link itself; otherwise a tapped link is loaded here and
				// true is returned, while an UNKNOWN_TYPE hit returns false.
				if (view.canGoBack() && hitTestResult != null) {
					if (hitTestResult != null && hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
						return false;

					}
					view.loadUrl(url);// 加载新的连接
				} else {
					Logger.d("!view.canGoBack()");
					return false;// 返回false
				}

			}
			// True marks the URL as handled, so any other scheme, for example mailto:, is neither
			// loaded nor dispatched anywhere.
			return true;
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
			Logger.d("onReceivedSslError: " + error);
			// Only logs the error and defers to the default handling, which cancels the load.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			Context context = view.getContext();
			// After the first error the same overlay is only made visible again, so repeated
			// errors never stack layouts.
			if ( errorView != null) {
				errorView.setVisibility(View.VISIBLE);
				return;
			}
			// Layout and view ids are looked up by resource name through ResourceUtil, so
			// base_web_error, btn_refresh and btn_close must exist in the host app's resources.
			errorView = View.inflate(context, ResourceUtil.getResId(context, "layout", "base_web_error"), null);

			Button button = errorView.findViewById(ResourceUtil.getId(context, "btn_refresh"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					errorView.setVisibility(View.GONE);
					sWebView.reload();
				}
			});
			button = errorView.findViewById(ResourceUtil.getId(context, "btn_close"));
			// The close button is hidden, which leaves refresh as the only action; the overlay is
			// then added as a child of the failing WebView.
			button.setVisibility(View.GONE);
			view.addView(errorView);

		}

	}

	private static View errorView ;



}
