/*
 * Shows the URL from the webview_url extra in a WebView that has a JavaScript bridge named QXSDK,
 * a title bar and back and close buttons. The back key and the back button step through WebView
 * history and finish only when none is left, while the close icon finishes at once. The
 * WebViewClient decides which links stay in the view, sends tel: links to the system and overlays
 * a reusable error view with refresh and close buttons. A page's file upload request opens a
 * chooser through startActivityForResult. onActivityResult then hands the picked Uri to the stored
 * callback and clears it.
 */
package cn.mj.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.ui.BaseActivity;
import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.ui.weight.ProgressWebView;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ToastUitl;
import cn.mj.sdk.wvhelper.QxsdkJs;

/**
 * 返回两种情况：
 * 1 如果webview有可返回的历史记录，返回上一个历史记录，
 * 2 如果webview没有可返回的历史记录，返回并退出此容器
 */

public class CommonWebviewActivity extends BaseActivity {

    private ProgressWebView progressWebView;
    private View errorView;
    private String url;
    /**
     * Pending single-file callback. It is answered once and then set to null, so a later result
     * with no pending request is ignored.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser. onActivityResult answers it with a
     * one-element or empty array.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * These request codes tell the two upload paths apart in onActivityResult.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private TextView titleView;
    protected ValueCallback<Uri> uploadFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent pixel format is set before the content view is created.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Intent i = getIntent();
        url = i.getStringExtra("webview_url");
        // A missing or empty URL ends the activity before any layout or WebView is built, so
        // progressWebView stays null. The null checks in onActivityResult, doFinish, onDestroy and
        // goBack cover that case.
        if (TextUtils.isEmpty(url)) {
            ToastUitl.ToastMessage(this, "url为空");
            finish();
            return;
        } else {
            Logger.d(url);
        }
        try {
            // The hardware acceleration flag exists from API 11 on. A failure is only printed, so
            // setup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout name comes from UiConstants and is turned into an id at runtime through
        // ResourceUtil.
        this.setContentView(ResourceUtil.getLayoutId(this, UiConstants.get().getLayout().pb_webview_page()));

        Button btnBack = findViewById(ResourceUtil.getId(this, "btn_back"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doFinish();
            }
        });

        titleView = findViewById(ResourceUtil.getId(this, "btn_title"));
        ImageView img_close = findViewById(ResourceUtil.getId(this, "img_close"));
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes even when there is history, unlike the back button, which goes to the
                // previous page first.
                finish();
            }
        });
        initProgressWebView(this);

    }

    private void initProgressWebView(final Context context) {
        // The WebView is created in code and added to fl_container rather than declared in the
        // layout.
        progressWebView = new ProgressWebView(this);
        progressWebView.setProgressBarVisible(false);
        this.progressWebView.setVerticalScrollBarEnabled(true);
        this.progressWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Page scripts reach the QxsdkJs methods through the global name QXSDK.
        progressWebView.addJavascriptInterface(new QxsdkJs(this), "QXSDK");
        FrameLayout fl_container = findViewById(ResourceUtil.getResId(this, "id", "fl_container"));
        fl_container.addView(progressWebView);

        final WebSettings settings = this.progressWebView.getSettings();
        //设置是否允许webview使用File协议
        settings.setAllowFileAccess(true);
        //设置布局方式 NARROW_COLUMNS:重新布局适应webview,防止文字被截获
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //是否需要webview缩放
        settings.setSupportZoom(true);
        //是否保存表单数据
        settings.setSaveFormData(true);
        //是否保存密码
        settings.setSavePassword(true);
        //是否使用内置缩放机制
        settings.setBuiltInZoomControls(false);
        //是否使用宽视角(pc版)
        settings.setUseWideViewPort(true);
        //不允许多窗口
        settings.setSupportMultipleWindows(false);
        //设置webwiew是否允许使用dom存储接口
        settings.setDomStorageEnabled(true);
        //设置webwiew是否允许读取html文档中的Javascript脚本
        settings.setJavaScriptEnabled(true);

        settings.setGeolocationEnabled(true);
        // Database and geolocation data are kept in app-private directories that getDir creates.
        settings.setDatabasePath((getDir("databases", Context.MODE_PRIVATE)).getPath());
        settings.setGeolocationDatabasePath((getDir("geolocation", Context.MODE_PRIVATE)).getPath());

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // CookieSyncManager.createInstance must be called before getInstance, or getInstance
        // throws.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        this.progressWebView.loadUrl(url);

        this.progressWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                Logger.d("onPageFinished");

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // The hit test type is used below to tell a tapped link from a navigation started
                // by script.
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                Logger.d("hitTestResult = " + hitTestResult);
                Logger.d("url = " + url);

                // 如果页面中链接，如果希望点击链接继续在当前browser中响应，
                // 而不是新开Android的系统browser中响应该链接，必须覆盖 WebView的WebViewClient对象。
                if (url.startsWith("tel:")) {//处理拨打电话的情况
                    // tel: links open through ACTION_VIEW outside the WebView. Returning true
                    // keeps the WebView from trying to load them.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    CommonWebviewActivity.this.startActivity(intent);

                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // 当webview不是处于第一页面时，在当前webview中加载链接
                    if (webView.canGoBack() && null != hitTestResult) {
                        // This branch runs only when there is history and a hit result. On the
                        // first page the else branch returns false, so the WebView loads the link
                        // itself.
                        if (hitTestResult != null) {
                            //判断是否是js跳转
                            if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                                // Navigations with UNKNOWN_TYPE, such as those from script, get
                                // false so the WebView loads them natively.
                                return false;
                            }

                            // Links whose hit extra contains a fixed host marker are also left to
                            // the WebView.
                            if (hitTestResult.getExtra() != null && hitTestResult.getExtra().contains("gm.sdkvendor.example")) {
                                return false;
                            }
                        }

                        // Other tapped links are loaded explicitly, and the method returns true to
                        // mark them as handled.
                        webView.loadUrl(url);
                    } else {
                        Logger.d("!view.canGoBack()");
                        return false;
                    }
                }
                // Schemes other than tel, http and https also return true, so the WebView never
                // loads them.
                return true;
            }

            /*****
             * 错误页面
             *******/

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The default handler cancels the load on any certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                Context context = view.getContext();

                // The error view is inflated once and reused; later errors only make it visible
                // again.
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }

                errorView = View.inflate(context, ResourceUtil.getResId(context, "layout", "base_web_error"), null);

                Button btn_refresh = errorView.findViewById(ResourceUtil.getId(context, "btn_refresh"));
                btn_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorView.setVisibility(View.GONE);
                        // Hides the overlay before reloading; if the reload fails again, the same
                        // view is shown once more.
                        progressWebView.reload();
                    }
                });

                Button btn_close = errorView.findViewById(ResourceUtil.getId(context, "btn_close"));
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doFinish();
                    }
                });

                // The error view is added on top of the page, inside the WebView itself.
                progressWebView.addView(errorView);
            }

        });

        //监听进度变化和获取标题
        this.progressWebView.setWebChromeClient(new WebChromeClient() {
            //获取网页加载进度
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            // For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this code now owns the callback and will
                // answer it in onActivityResult.
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }


            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                Logger.d("webview title:" + webView.getTitle());

                // When the device is offline, the title shows a network error text instead of the
                // page title.
                if (!ApiClient.isNetworkConnected(webView.getContext())) {
                    titleView.setText("网络异常");
                    return;
                }

                if (titleView != null && !TextUtils.isEmpty(webView.getTitle())) {
                    String lastTitle = webView.getTitle();
                    // Titles longer than 10 characters are cut to their first 10 characters plus
                    // an ellipsis. For example, a 14-character title shows 10 characters followed
                    // by three dots.
                    if (webView.getTitle().length() > 10) {
                        lastTitle = webView.getTitle().substring(0, 10) + "...";
                    }
                    titleView.setText(lastTitle);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d("webview onActivityResult");
        // If the WebView was never built, any result is ignored.
        if (progressWebView == null) {
            return;
        }

        if (requestCode == FILECHOOSER_RESULTCODE) {
            Logger.d("onActivityResult FILECHOOSER_RESULTCODE");
            if (mUploadMessage == null)
                return;

            // A cancelled pick or a missing intent delivers null, which still completes the
            // pending callback.
            Uri result = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;


        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {

            Logger.d("onActivityResult FILECHOOSER_RESULTCODE_FOR_ANDROID_5");

            if (null == mUploadMessageForAndroid5)
                return;

            // A cancel or missing data gives null, which is answered below with an empty array, so
            // the callback is always completed.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();

            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }

            mUploadMessageForAndroid5 = null;

        }
    }

    /**
     * Single-file path using FILECHOOSER_RESULTCODE. It stores the callback until onActivityResult
     * answers it.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        Logger.d("open FileChooser");
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Accepts any MIME type from openable content only and wraps it in a system chooser titled
     * File Chooser.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {

        Logger.d("open FileChooser For Android5");
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");

        startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE_FOR_ANDROID_5);

    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    /**
     * Steps back in WebView history when possible and otherwise closes. The back key, the back
     * button and the error view's close button all use it.
     */
    private void doFinish() {
        if (progressWebView != null && progressWebView.canGoBack()) {
            progressWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressWebView != null) {
            // Frees the WebView's native resources once the activity is gone.
            progressWebView.destroy();
        }
    }

    /**
     * Unlike doFinish, this never finishes the activity when the history is empty.
     */
    public void goBack() {
        if (progressWebView != null && progressWebView.canGoBack()) {
            progressWebView.goBack();
        }
    }

}
