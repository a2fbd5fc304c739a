package cn.mj.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mj.sdk.entry.PayInfo;
import cn.mj.sdk.ui.BaseActivity;
import cn.mj.sdk.ui.dialog.BaseHintDialog;
import cn.mj.sdk.ui.weight.CircleWebView;
import cn.mj.sdk.ui.weight.CloseShape;
import cn.mj.sdk.util.DimensionUtil;
import cn.mj.sdk.util.ToastUitl;
import cn.mj.sdk.wvhelper.DaqianCutJS;

import fusion.mj.communal.bean.OrderStatus;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.utils.various.UIUtil;
import fusion.mj.means.module.ModuleFactory;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {
    private final static String TAG = PaymentActivity.class.getName();
    private String url;
    /**
     * Orientation captured at the end of onCreate, one of the Configuration.ORIENTATION_* values.
     */
    private int originalOrientation = 0;
    /**
     * Starts at 0 and is only overwritten by a configuration change that differs from
     * originalOrientation.
     */
    private int newOrientation = 0;
    private String naf_orderId;//平台订单号
    private String cp_orderId;//cp原始的订单号

    /**
     * Static, so every instance shares it: the most recently created activity sets the URL that
     * all pending order queries read when they run.
     */
    private static String basic_url_order_query;
    /**
     * Bound to the main looper and static, so runnables posted from query still run after this
     * activity is destroyed.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    DaqianCutJS cutJS;
    private CircleWebView webview;
    private PayInfo info;
    /**
     * Read by mRunable when it fires, so a pause within the 2 s delay cancels the orientation
     * request.
     */
    private boolean isResume = false;
    /**
     * initView runs before the intent checks, so the window always has its layout; an early return
     * skips settings and loading, leaving cutJS and both order ids null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        Intent intent = getIntent();
        if (intent == null) {
            ToastUitl.ToastMessage(this, "获取参数错误！");
            return;
        }
        info = intent.getParcelableExtra("params");
        if (info == null) {
            ToastUitl.ToastMessage(this, "获取参数错误！");
            return;
        }
        url = info.getPayUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUitl.ToastMessage(this, "获取参数错误！");
            return;
        }
        naf_orderId=info.getOrder_id();
        cp_orderId=info.getCallbackInfo();
        basic_url_order_query=info.getPayOrderQuery();

        initSettings();
        initWebViewAndLoad();
        setFinishOnTouchOutside(false);
        originalOrientation = getResources().getConfiguration().orientation;
    }

    /**
     * Records only orientations that differ from the starting one; turning back to the original
     * leaves the last different value in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation != originalOrientation) {
            newOrientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    /**
     * Each resume posts another mRunable 2000 ms later, and earlier posts are not removed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        mHandler.postDelayed(mRunable, 2000);
    }

    /**
     * Because newOrientation starts at 0 (undefined) and originalOrientation is 1 or 2, the test
     * passes even before any rotation. A portrait start therefore locks to SENSOR_PORTRAIT on the
     * first resume.
     */
    private Runnable mRunable = new Runnable() {
        @Override
        public void run() {
            if (isResume && newOrientation != originalOrientation) {
                // On API 26 and 27 the request is skipped entirely.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                    // Android 8.0/8.1 上不恢复屏幕方向
                } else {
                    setRequestedOrientation(originalOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }
    };

    /**
     * Installs the client that routes payment-app links, starts the load, and then sets the chrome
     * client.
     */
    private void initWebViewAndLoad() {
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "加载失败:" + failingUrl);
                // Only the unsupported-scheme error is handled; other load errors just fall
                // through after logging.
                if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    if (cutJS != null) {
                        cutJS.setUrl(failingUrl);
                    }
                    StringBuffer sb = new StringBuffer();
                    try {
                        URL ul = new URL(url);
                        sb.append(ul.getProtocol());
                        sb.append("://");
                        sb.append(ul.getHost());
                        sb.append("/v1/alipay404?");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    // For a failing alipay link this yields …/v1/alipay404?type=alipay; other
                    // schemes get no type parameter.
                    if (failingUrl.startsWith("alipay")) {
                        sb.append("type=alipay");
                    }
                    Log.d(TAG, "加载404:" + sb.toString());
                    view.loadUrl(sb.toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true here stops the WebView from trying to load the custom scheme
                // itself.
                if (url.startsWith("weixin://")) {
                    try {
                        Log.d(TAG, "准备调起微信..");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A missing WeChat handler surfaces as an exception whose message holds
                        // "No Activity found". Both that case and any other failure show a toast
                        // and close the window.
                        if (e.getMessage().contains("No Activity found")) {
                            toast("微信未安装或者版本太低.");
                            finish();
                            return true;
                        }
                        toast("支付异常");
                        finish();
                    }
                    return true;
                } else {
                    // Unlike WeChat, a failed alipay launch is only logged and the window stays
                    // open.
                    if (parseScheme(url)) {
                        try {
                            Log.d(TAG, "准备调起支付宝..");
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                // Everything else, including the pay page's own http(s) navigation, loads inside
                // the WebView.
                return false;
            }
        });
        String baseUrl = null;
        Map<String, String> headers = new HashMap<String, String>();
        // If the pay URL is malformed, baseUrl stays null and is still passed as the Referer.
        headers.put("User-Agent", "Android");
        try {
            URL ul = new URL(url);
            baseUrl = ul.getProtocol() + "://" + ul.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // On Android releases 4.4.3 and 4.4.4 the page is not loaded with headers. Instead a small
        // HTML page with baseUrl as its base redirects to the pay URL through script.
        if (!("4.4.3".equals(android.os.Build.VERSION.RELEASE) || ("4.4.4".equals(android.os.Build.VERSION.RELEASE)))) {
            headers.put("Referer", baseUrl);
            webview.loadUrl(url, headers);
        } else {
            String content = "<script>window.location.href=\"" + url + "\";</script>";
            webview.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
        }

        // Set after the load call. The alert handler keeps the default behaviour, and progress is
        // only logged.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG, "进度.." + newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Matches any URL that begins with "alipay", which covers both alipay: and alipays: links.
     */
    public boolean parseScheme(String url) {
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            return true;
        }
        return false;
    }

    /**
     * Requires initView to have run, since it reads the WebView's layout params, and info to be
     * set, since the bridge is built from it. It runs before initWebViewAndLoad so the page sees
     * the bridge from its first load.
     */
    private void initSettings() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams linearParams =  webview.getLayoutParams(); //取webview当前的布局参数
            DisplayMetrics metric = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics (metric);
            // Replaces the 500 dp landscape width from initView with 80% of the screen width, for
            // example 2400 px becomes 1920 px; the 280 dp height is kept.
            linearParams.width = (int)(metric.widthPixels * 0.8);
            webview.setLayoutParams(linearParams); //使设置好的布局参数应用到webview
        }

        WebSettings settings = webview.getSettings();
        //安卓5.0以后允许Http与Https混合内容（兼容模式）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        settings.setDatabaseEnabled(true);//需要保存一些数据，并且这些数据在必要的时候可以进行离线访问
        settings.setJavaScriptEnabled(true);//启用JavaScript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
        settings.setUseWideViewPort(true);//就是进行横向上的自适应
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//强制从网络
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);// 设置允许访问文件数据
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccess(true);
        // Page scripts reach this object under the name "webView". onReceivedError also passes
        // failing URLs to it.
        cutJS = new DaqianCutJS(this, info);
        webview.addJavascriptInterface(cutJS, "webView");
    }

    /**
     * 初始化界面
     */
    private void initView() {

        // The WebView gets fixed sizes: full width by 400 dp in portrait, 500 dp by 280 dp in
        // landscape. The close button is pinned to the top-right corner.
        RelativeLayout root = new RelativeLayout(this);
        setContentView(root);
        RelativeLayout.LayoutParams par;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DimensionUtil.dip2px(this, 400));
        } else {
            par = new RelativeLayout.LayoutParams(DimensionUtil.dip2px(this, 500),
                    DimensionUtil.dip2px(this, 280));
        }
        webview = new CircleWebView(this);
        root.addView(webview, par);
        int closeSize = UIUtil.dip2px(this, 30f);
        ImageView imgClose = new ImageView(this);
        imgClose.setBackground(buildCloseDrawable());
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(closeSize, closeSize);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The margin is a third of the button size, for example 90 px at density 3 gives 30 px
        // from the top and right edges.
        int margin = closeSize / 3;
        p.setMargins(0, margin, margin, 0);
        root.addView(imgClose, p);
    }


    /**
     * The pressed entry must come first, because StateListDrawable picks the first matching state
     * set and the empty set matches every state.
     */
    public StateListDrawable buildCloseDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ShapeDrawable(new CloseShape(Color.GRAY, Color.WHITE)));
        drawable.addState(new int[]{}, new ShapeDrawable(new CloseShape(Color.BLACK, Color.WHITE)));
        return drawable;
    }

    /**
     * Back steps through the WebView's history first and closes the window only when there is
     * none.
     */
    @Override
    public void onBackPressed() {
        doFinish();
    }

    private void doFinish() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    /**
     * Closing by any route, whether the close button, back, or a failed WeChat launch, triggers
     * the status query with the ids captured in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cutJS = null;
        query(naf_orderId, cp_orderId);
        if (webview != null) {
            webview.destroy();
        }
    }

    /**
     * Waits 5000 ms, then posts order_id and cp_order_id to basic_url_order_query. It uses the
     * SDK's context rather than this activity, which is already destroyed by then.
     */
    void query(final String naf_orderId,final String cp_orderId) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Map<String, String> param = new HashMap<String, String>();
                param.put("order_id", naf_orderId);
                param.put("cp_order_id", cp_orderId);

                // The channel module is looked up twice with the same context, once for its name
                // and once for its version.
                Context context= FusionCommonSdk.getInstance().getContext();
                PolymerApiUtil.asyncPostNafCommonApi(ModuleFactory.getInstance().getChannelModule(context).getChannelName(),ModuleFactory.getInstance().getChannelModule(context).getChannelVersion(),
                        basic_url_order_query, param, new ResponseListener<OrderStatus>() {
                            @Override
                            public void onResponse(OrderStatus orderStatus) {
                                Log.d(TAG, orderStatus.toString());

                                JSONObject object=new JSONObject();
                                try {
                                    object.put("orderId", cp_orderId);
                                    object.put("amount", orderStatus.getAmount());
                                    object.put("type", orderStatus.gettype());
                                    object.put("equal_date", orderStatus.getEqual_date());
                                    object.put("money", orderStatus.getMoney());
                                    // The status flag picks the callback code: 0 with "支付成功" in
                                    // ext, otherwise 1 with "支付失败". The JSON reports the cp order
                                    // id under orderId.
                                    if(orderStatus.isStauts()){
                                        object.put("ext", "支付成功");
                                        if(CallbackResultService.chargeCallBack!=null){
                                            CallbackResultService.chargeCallBack.callback(0,object.toString());
                                        }
                                    }else{
                                        object.put("ext", "支付失败");
                                        if(CallbackResultService.chargeCallBack!=null){
                                            CallbackResultService.chargeCallBack.callback(1,object.toString());
                                        }
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }, new ResponseErrorListener() {
                            // A failed query is reported as code 1 with a plain string rather than
                            // JSON.
                            @Override
                            public void onErrorResponse(Exception exception) {
                                Log.e(TAG, "订单查询失败" + exception.getMessage());
                                if(CallbackResultService.chargeCallBack!=null){
                                    CallbackResultService.chargeCallBack.callback(1,"支付失败" + exception.getMessage());
                                }
                            }
                        });
            }
        }, 5000);

    }

    /**
     * The extra key "params" must match the one onCreate reads. No new-task flag is added, so the
     * context is expected to be an Activity.
     */
    public static void startChargeActivity(Context context, PayInfo info) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("params", info);
        context.startActivity(intent);
    }

    /**
     * The first button only dismisses the dialog. The second opens the payment app's download page
     * in a browser and then dismisses it.
     */
    void goDownloadAlipay() {
        final BaseHintDialog dialog = new BaseHintDialog(this);
        dialog.setTitle("提示");
        dialog.setContent("未检测到支付宝客户端，请安装后重试。");
        dialog.showBottomAction();
        dialog.setBottomActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://d.alipay.com");
                startActivity(new Intent("android.intent.action.VIEW", uri));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
