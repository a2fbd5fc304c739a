/*
 * Shows a payment web page in a WebView and hands selected URLs to outside apps through
 * ACTION_VIEW intents. onCreate reads the intent extras, wires the close button, applies the
 * WebView settings and registers the JavaScript bridge, then sets the WebViewClient and loads the
 * page. The bridge sets hasClickPay when the page reports a pay click. When the activity is
 * destroyed with that flag set, the order status is queried on the server after five seconds. The
 * result goes to the static globalListener as a JSON string with onPaySuc or onPayFail.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fusion.mj.communal.bean.OrderStatus;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.UIUtil;
import fusion.mj.means.callback.FusionsdkListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FusionChaActivity extends Activity  {
    private static final String TAG = "f_sdk";
    /**
     * Order identifiers read from the intent; query sends both, and cp_orderId is echoed back as
     * "orderId" in every result JSON.
     */
    private String naf_orderId;
    private String cp_orderId;
    /**
     * Defaults to 0 when the "channel_id" extra is absent; it is sent as a string with each status
     * query.
     */
    private int channelId;
    private String channelName;
    String url;
    /**
     * Static handler on the main looper, so the delayed query still runs after this activity has
     * finished.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all instances; while it is null, query results are only logged.
     */
    public static FusionsdkListener globalListener;
    /**
     * Written by payClick on the WebView's JavaScript thread and read on the main thread in
     * onDestroy.
     */
    private boolean hasClickPay=false;
    ChaView chaView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chaView=new ChaView(this);
        setContentView(chaView.getView());
        url = getIntent().getStringExtra("url");
        naf_orderId = getIntent().getStringExtra("");
        cp_orderId = getIntent().getStringExtra("");
        channelId = getIntent().getIntExtra("channel_id", 0);
        channelName = getIntent().getStringExtra("channel_name");
        FLogger.d(TAG, url+"");
        // The bridge is registered in initSettings before loadUrl runs in initWebViewAndLoad, so
        // the first page already sees the "webView" object.
        initView();
        initSettings();
        initWebViewAndLoad();
    }

    private void initWebViewAndLoad() {
        chaView.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                FLogger.d("f_http", url + "");
                 // The prefix is decoded from Base64. A matching URL is always handed to an
                 // outside app and never loaded in the WebView.
                 if (url.startsWith(new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)))) {
                    try {
                        FLogger.d("f_http", new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)));
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // If no installed app can handle the URL, a toast is shown and the page
                        // closes. Any other failure also closes the page, after a toast and a log
                        // entry.
                        if (e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(FusionChaActivity.this, new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)));
                            FusionChaActivity.this.finish();
                            return true;
                        } else {
                            UIUtil.toastShortOnMain(FusionChaActivity.this, "");
                            FusionChaActivity.this.finish();
                            FLogger.Ex("f_http", e);
                        }
                    }
                    return true;
                } else if (FusionChaActivity.this.parseScheme(url)) {
                    FLogger.d("f_http", new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)));
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.getMessage().contains("No Activity found");
                        // Failures here are only logged; the page stays open.
                        FLogger.Ex("f_http", e);
                    }
                }
                return false;
            }

        });
        // Headers passed to loadUrl apply only to this first request, not to later navigations
        // inside the page.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("User-Agent", "Android");
        chaView.getWebView().loadUrl(url, extraHeaders);
        // Set after loadUrl. It only logs load progress and keeps the default alert handling.
        chaView.getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                FLogger.d("f_http", newProgress + "");
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    private void initSettings() {
        WebSettings settings = chaView.getWebView().getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists from API 21 on. Compatibility mode lets a secure page
            // load some insecure subresources.
            chaView.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of reusing a cached page.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        DaqianCutJS js = new DaqianCutJS(this);
        // The page reaches this object as window.webView, and only methods marked
        // @JavascriptInterface can be called from it.
        chaView.getWebView().addJavascriptInterface(js, "webView");
    }
    //供网页 JS 调用的接口
    public class DaqianCutJS {
        private Activity mContext;

        public DaqianCutJS(Activity context) {
            this.mContext = context;
        }

        /**
         * Finishing triggers onDestroy, which queries the order status only if payClick was called
         * earlier.
         */
        @JavascriptInterface
        public void PayConfirm() {
            mContext.finish();
        }

        /**
         * Sets the flag and nothing else; the status query waits until the activity is destroyed.
         */
        @JavascriptInterface
        public void payClick() {
            FLogger.i("f_http", "payClick");
            hasClickPay = true;
        }

        @JavascriptInterface
        public void anLog(String s) {
            FLogger.i("f_http", "from js:" + s);
        }
    }

    /**
     * Result code 1 tells the starting activity that the page was closed through the close button.
     */
    private void initView() {
        chaView.setOnCloseListener(new ChaView.Listener() {
            @Override
            public void clockClose() {
                FusionChaActivity.this.setResult(1);
                FusionChaActivity.this.finish();
            }
        });
    }

    public boolean parseScheme(String url) {
        if (url.startsWith(new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)))) {
            return true;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (url.contains("platformapi") && url.contains("startapp")) {
                return true;
            }

        }
        return false;
    }
    /**
     * Replaces the listener for all instances, so it must be set before a query finishes to
     * receive that result.
     */
    public static void setINafsdkListener(FusionsdkListener listener) {
        globalListener = listener;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without a pay click, through the close button or the back key, reports nothing
        // to globalListener.
        if (hasClickPay) {
            query(naf_orderId, cp_orderId);
        } else {
            FLogger.i(TAG, "NOT click");
        }
    }

    /**
     * The runnable keeps references to this activity's channelId and channelName fields, which
     * stay readable after destroy. The POST goes to the URL built from PolymerUrls for TYPE_RHA
     * with "order" and "check_h5".
     */
    private void query(final String naf_orderId, final String cp_orderId) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<>();
                param.put("order_id", naf_orderId);
                param.put("cp_order_id", cp_orderId);
                String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "order", "check_h5");
                PolymerApiUtil.asyncPostNafCommonApi(String.valueOf(channelId), channelName, url, param, new ResponseListener<OrderStatus>() {
                    @Override
                    public void onResponse(OrderStatus response) {
                        FLogger.d(TAG, response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("orderId", cp_orderId);
                            // A true status calls onPaySuc; any other status calls onPayFail. Both
                            // send JSON holding orderId.
                            if (response.isStauts()) {
                                jsonObject.put("", "");
                                FLogger.d("f_http", jsonObject.toString() + "");
                                if (globalListener != null) {
                                    globalListener.onPaySuc(jsonObject.toString());
                                }
                            } else {
                                jsonObject.put("", "");
                                FLogger.d("f_http", jsonObject.toString() + "");
                                if (globalListener != null) {
                                    globalListener.onPayFail(jsonObject.toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("orderId", cp_orderId);
                            // Appending "" turns a null message into the text "null" instead of a
                            // null value.
                            jsonObject.put("", error.getMessage() + "");
                            FLogger.d("f_http", jsonObject.toString() + "");
                            if (globalListener != null) {
                                globalListener.onPayFail(jsonObject.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 5 * 1000);
    }
}
