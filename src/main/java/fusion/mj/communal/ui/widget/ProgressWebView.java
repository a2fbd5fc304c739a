/*
 * A WebView that overlays a thin horizontal ProgressBar at its top, driven by page-load progress,
 * and can mirror the page title into a TextView handed in through setTitle(TextView). Both
 * constructors add the bar, install the private clients and route downloads to an ACTION_VIEW
 * intent. MyWebChromeClient passes progress to setProgressBarProgress, which hides the bar at 100,
 * and passes titles to setTitle(String), which shortens them. onScrollChanged moves the bar by the
 * scroll offset so it stays at the visible top.
 */
package fusion.mj.communal.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fusion.mj.communal.utils.various.UIUtil;

public class ProgressWebView extends WebView {
	private final static String TAG = "ProgressWebView";

	public ProgressBar progressbar;
	private TextView titleTextView;
	public ProgressWebView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The height here is a raw 6 pixels, whereas the single-argument constructor converts 6 dp
		// to pixels.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressbar);
		setWebViewClient(new MyWebViewClient());
		setWebChromeClient(new MyWebChromeClient());
		setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// The download is handed to whatever app handles ACTION_VIEW for the URL;
				// startActivity throws ActivityNotFoundException if no app can open it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);

			}
		});
	}

	public ProgressWebView(final Context context) {
		super(context);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(
				new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.dip2px(context, 6), 0, 0));
		addView(progressbar);
		setWebViewClient(new MyWebViewClient());
		setWebChromeClient(new MyWebChromeClient());
		setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);

			}
		});
	}

	public void setProgressBarVisible(boolean visible) {
		if (progressbar == null) return;
		if (visible) {
			progressbar.setVisibility(View.VISIBLE);
		} else {
			progressbar.setVisibility(View.GONE);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Delegates to the public overrideUrlLoading, so that method makes the decision.
			return ProgressWebView.this.overrideUrlLoading(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			setProgressBarProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(view.getTitle());
		}

	}

	/**
	 * Returns false on every path, which lets the WebView load the URL itself. When there is back
	 * history and a hit-test result, it also calls loadUrl on the same URL first. Exceptions are
	 * printed and false is still returned.
	 */
	public boolean overrideUrlLoading(WebView view, String url) {
		try {
			HitTestResult hitTestResult = view.getHitTestResult();
			if (!(view.canGoBack()) || hitTestResult == null) {
				return false;
			}
			view.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setProgressBarProgress(int progress) {
		// At 100 the bar is hidden; any lower value shows it again if hidden, so a new load after
		// a finished one makes it reappear. For example, 40 fills the bar to 40 of the default
		// maximum of 100.
		if (progress == 100) {
			progressbar.setVisibility(GONE);
		} else {
			if (progressbar.getVisibility() == GONE) {
				progressbar.setVisibility(VISIBLE);
			}
			progressbar.setProgress(progress);
		}

	}

	public void setTitle(String title) {
		if (titleTextView != null && !TextUtils.isEmpty(title)) {
			// Titles longer than 10 characters keep the first 10 plus "...", so a 14-character
			// title shows as 13 characters; a null or empty title, or no TextView, leaves the text
			// unchanged.
			if (title.length() > 10) {
				title = title.substring(0, 10) + "...";
			}
			titleTextView.setText(title);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Keep the progress bar pinned to the visible top edge while scrolling
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		// x and y take the current scroll offsets, so with the page scrolled 200 pixels down the
		// bar is laid out at y 200, the visible top edge.
		layoutParams.x = l;
		layoutParams.y = t;
		progressbar.setLayoutParams(layoutParams);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Until this is called, titleTextView is null and setTitle(String) does nothing.
	 */
	public void setTitle(TextView textView) {
		titleTextView = textView;
	}
}
