/*
 * Configures a WebView for embedded web pages and optionally loads a URL. One call applies the
 * settings, syncs cookies, installs a new MyWebViewClient and a default WebChromeClient, and loads
 * the URL if it is non-empty. The client decides which links leave the app and which load in
 * place. It also shows a reusable error overlay built from the resources base_web_error,
 * btn_refresh and btn_close, looked up by name through ResUtils.
 */
package fusion.mj.communal.utils.various;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class WebSettingsUtils {
    /**
     * Overwritten with the context of every webSettings call, so it only ever reflects the most
     * recent caller.
     */
    static Context mActivity;

    /**
     * Forwards a null URL, so the settings and clients are applied but TextUtils.isEmpty skips
     * loading.
     */
    public static void webSettings(Context activity, WebView webView) {
        mActivity = activity;
        webSettings(activity, webView, null);
    }

    /**
     * 初始化webview
     */
    public static void webSettings(Context activity, WebView webView, String url) {
        mActivity = activity;
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setSaveFormData(true);

        webSettings.setSavePassword(true);

        webSettings.setBuiltInZoomControls(false);//隐藏缩放按钮
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);//多窗口

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // createInstance must run before getInstance, which fails if no instance has been created;
        // calling it again on later setups is harmless.
        CookieSyncManager.createInstance(activity);
        CookieSyncManager.getInstance().sync();


        // The mixed-content API arrived in Lollipop (21), but the strict greater-than means it is
        // only applied from API 22 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A fresh client per call, so each WebView gets its own cached error view.
        webView.setWebViewClient(new MyWebViewClient());

        // Logs the URL even when it is null or empty.
        FLogger.e("fusion_sdk", url);

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        webView.setWebChromeClient(new WebChromeClient());
    }

    static class MyWebViewClient extends WebViewClient {

        /**
         * When this is null, tel: intents are started from the WebView's own context instead.
         */
        Activity activity;
        private View errorView; //错误页面，每个WebView各自创建后复用

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Returning true means the URL was handled here; false lets the WebView load it itself.
         * tel: always goes to an external activity. http(s) is loaded manually only when there is
         * back history and the last hit test has a known type. Any other scheme is loaded into
         * this same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            WebView.HitTestResult hitTestResult = view.getHitTestResult();

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    (activity != null ? activity : view.getContext()).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("http:") || url.startsWith("https:")) {

                // 无法后退、没有点击信息或点击类型未知时交给WebView处理
                if (view.canGoBack()) {
                    // For example, a first page with no history gives canGoBack false and falls
                    // through to false, so the WebView follows the URL normally.
                    if (hitTestResult == null) {
                        return false;
                    } else if ((hitTestResult != null && hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE)) {
                        view.loadUrl(url);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                // Non-http schemes are pushed back into the same WebView rather than to another
                // app.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Without a context no dialog can be built, so it returns before touching the handler.
            if (view.getContext() == null) {
                return;
            }

            // Both buttons call handler.cancel, so a page with a certificate error is not loaded
            // whichever one the user picks.
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setMessage("证书发生错误")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 证书无效的页面不再加载
                            handler.cancel();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    }).create();

            dialog.show();
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            // 加载失败时显示错误页面
            Context context = view.getContext();

            // The overlay is inflated once per client; later errors only make the cached view
            // visible again.
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                return;
            }

            // Inflated with no parent, then attached as a child of the WebView on the last line of
            // this method.
            errorView = View.inflate(context, ResUtils.getInstance().getLayoutResByName("base_web_error"), null);
            Button btnRefresh = errorView.findViewById(ResUtils.getInstance().getIdResByName("btn_refresh"));

            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding the overlay before reload lets a successful reload show the page,
                    // while a repeated failure re-shows this same view through the branch above.
                    errorView.setVisibility(View.GONE);
                    view.reload();
                }
            });
            Button btnClose = errorView.findViewById(ResUtils.getInstance().getIdResByName("btn_close"));
            // Only the refresh action is offered; the close button is hidden.
            btnClose.setVisibility(View.GONE);
            view.addView(errorView);
        }
    }
}
