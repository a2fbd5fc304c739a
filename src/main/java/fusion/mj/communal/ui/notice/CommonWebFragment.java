/*
 * Shows a single URL in a ProgressWebView placed in the fl_container of the base_web layout. A
 * back button finishes the fragment, and a title bar mirrors the page title. onCreate reads the
 * URL from the arguments, and findViewById builds the web view and loads it. The WebViewClient
 * decides which link clicks the view handles itself. Upload requests from the page open a system
 * chooser through startActivityForResult, and the pending callback waits in a field until
 * onActivityResult answers it.
 */
package fusion.mj.communal.ui.notice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import fusion.mj.communal.ui.base.BaseFragment;
import fusion.mj.communal.ui.widget.ProgressWebView;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ResUtils;

public class CommonWebFragment extends BaseFragment {
    /**
     * Request codes tell onActivityResult which pending upload callback to answer.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Pending upload callbacks, each set when a chooser opens and cleared after its one answer in
     * onActivityResult.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    protected ValueCallback<Uri> uploadFile;
    private String url;
    private ProgressWebView progressWebView;
    private TextView titleView;


    /**
     * The URL is stored under "webview_url", the key onCreate reads.
     */
    public static CommonWebFragment build(String url) {
        Bundle args = new Bundle();
        CommonWebFragment f = new CommonWebFragment();
        args.putString("webview_url", url);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onChildCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // The layout is resolved by name at runtime through ResUtils, and it must contain
        // btn_back, btn_title and fl_container for findViewById to work.
        return inflater.inflate(ResUtils.getInstance().getLayoutResByName("base_web"), null);
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    protected void findViewById() {
        Button back = (Button) findViewById(ResUtils.getInstance().getIdResByName("btn_back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });
        titleView = (TextView) findViewById(ResUtils.getInstance().getIdResByName("btn_title"));
        // This relies on url having been read in onCreate, which runs before the fragment's view
        // is created.
        initProgressWebView(getContext());
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, so the fragment has to be made through build. An empty URL
        // closes it straight away.
        url = getArguments().getString("webview_url");
        if (TextUtils.isEmpty(url)) {
            finishFragment();
        }
    }

    private void initProgressWebView(Context context) {
        progressWebView = new ProgressWebView(context);
        progressWebView.setProgressBarVisible(false);
        progressWebView.setVerticalScrollBarEnabled(true);
        progressWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        FrameLayout container = (FrameLayout) findViewById(ResUtils.getInstance().getIdResByName("fl_container"));
        container.addView(progressWebView);

        WebSettings settings = progressWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        // 启用本地存储
        settings.setDomStorageEnabled(true);
        // 启用javascript
        settings.setJavaScriptEnabled(true);
        // 启用允许访问地理位置的权限
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        progressWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                FLogger.d("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                FLogger.d("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning false lets the web view load the URL itself, and returning true means
                // this code has handled it.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                FLogger.d("hitTestResult = " + hitTestResult);
                FLogger.d("url = " + url);
                // 如果是拨打电话
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // http(s) links are left to the web view when there is no history yet, no
                    // hit-test result, an unknown hit type, or a hit target containing one
                    // particular host string. In every other case loadUrl is called directly and
                    // true is returned.
                    if (!view.canGoBack() || hitTestResult == null) {
                        FLogger.d("!view.canGoBack()");
                        return false;
                    }
                    if (hitTestResult != null) {
                        if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                            return false;
                        }
                        if (hitTestResult.getExtra() != null && hitTestResult.getExtra().contains("gm.portal.example")) {
                            return false;
                        }
                    }
                    view.loadUrl(url);
                }
                // Schemes other than tel and http(s) are consumed here, so nothing is loaded for
                // them.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                FLogger.d("onReceivedSslError:" + error);
                super.onReceivedSslError(view, handler, error);
            }
        });
        progressWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true commits this code to answering filePathCallback later, in
                // onActivityResult.
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                FLogger.d("webview title:" + view.getTitle());
                if (titleView != null && (!TextUtils.isEmpty(view.getTitle()))) {
                    // Titles over 10 characters are cut: "Account settings page" becomes "Account
                    // se...".
                    if (view.getTitle().length() > 10) {
                        title = view.getTitle().substring(0, 10) + "...";
                    } else {
                        title = view.getTitle();
                    }
                    titleView.setText(title);
                }

            }
        });
        // This loads the fragment's url field, because the url parameters above shadow it only
        // inside the client methods.
        progressWebView.loadUrl(url);
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        FLogger.d("open FileChooser");
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * The chooser accepts any MIME type from openable sources and is wrapped in ACTION_CHOOSER, so
     * the user picks an app each time.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        FLogger.d("open FileChooser For Android5");
        mUploadMessageForAndroid5 = uploadMsg;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        // Create file chooser intent
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 把选到的文件（取消时为null）交给网页的回调，下次选择才能再打开
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        // A mismatched request code, or a code with no pending callback, is ignored.
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5 && mUploadMessageForAndroid5 != null) {
            // The Android 5 callback takes an array, so a single pick is wrapped and a cancel
            // passes null.
            mUploadMessageForAndroid5.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // progressWebView is null if findViewById never ran, and otherwise the web view is torn
        // down along with the fragment.
        if (progressWebView != null) {
            progressWebView.destroy();
        }
    }
}
