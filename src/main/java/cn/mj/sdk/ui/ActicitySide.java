/*
 * Shows a full-screen drawer that slides in from the start edge with a WebView inside, loads a web
 * account page into it, and serves the page's JavaScript bridge and file uploads. onCreate builds
 * the views and resolves the URLs, then a delayed message on the shared handler sizes and opens
 * the drawer and loads the page. The bridge object gets the same handler, and its logout, contact
 * and close codes are handled there. File choosers keep the page's pending callback in
 * uploadMessage or uploadMessageArray and start a camera, gallery, video or chooser activity.
 * onActivityResult or a cancel path then hands back a URI or null and clears the field.
 */
package cn.mj.sdk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.apiAndCallback.UrlBuilder;
import cn.mj.sdk.ui.dialog.BaseHintDialog;
import cn.mj.sdk.ui.floatView.FlyingBall;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.PathUtils;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ScreenInfoUtils;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.wvhelper.SdkJs;

import fusion.mj.communal.common.ActivityMgr;

import java.io.File;

/**
 * 侧边栏界面
 */
public class ActicitySide extends BaseActivity {

    /**
     * Intent extra key read in onCreate; when it is present and non-empty it replaces the default
     * page URL.
     */
    public static final String BUNDLE_URL = "bundle_url";
    DrawerLayout drawerLayout;
    FrameLayout drawerView;
    /*加载的页面主链接*/
    public String webViewUrl;
    private WebView webView;
    private String account_strategy_url;//攻略
    /**
     * Fallback page loaded when the intent carries no URL; initData sets it to the TYPE_HB or
     * TYPE_USER address depending on initResult.
     */
    private String account_personal_url;
    private String account_gift_url;
    private String account_hot_url;//热门游戏
    /**
     * Loaded by initDrawables once the init message runs, and released in onDestroy.
     */
    private Drawable icon1On,icon2On,icon3On,icon4On;//图标-点击
    private Drawable icon1Off,icon2Off,icon3Off,icon4Off;//图标-没点击
    /**
     * Inflated on the first load error, added inside the WebView, then only toggled between
     * visible and gone on later errors and refreshes.
     */
    private View errorView;
    /**
     * Becomes true only when the drawer reports it has opened; until then the back key and back
     * press do not close the screen.
     */
    private boolean canBack = false;
    private int navColor=0;//标题栏颜色
    /**
     * Message code for the deferred setup posted by initData with a 500 ms delay.
     */
    private static final int HANDLER_INIT_VIEW=1;

    /**
     * Created while the activity is constructed on the main thread, so every message is handled on
     * the UI thread. SdkJs is given this handler, and its HANDLER_* codes are handled here
     * alongside HANDLER_INIT_VIEW.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Order matters: leftSide sizes the drawer, isShow registers the open listener and
            // opens it, and only then is the page loaded. By now onCreate has finished, so any URL
            // from the intent is already in webViewUrl.
            if (message.what==HANDLER_INIT_VIEW){
                leftSide();
                isShow();
                initDrawables(ActicitySide.this);
                navColor=Color.parseColor("#FD9027");
                // No URL from the intent, so fall back to the personal or red-packet page chosen
                // in initData.
                if (TextUtils.isEmpty(webViewUrl)) {
                    webViewUrl = account_personal_url;
                }
                if (!TextUtils.isEmpty(webViewUrl)) {
                    webView(drawerLayout, webViewUrl);
                } else {
                    toast("无法加载信息，请返回重试...");
                }
            }else if (message.what==SdkJs.HANDLER_GO_LOGOUT) {
                final BaseHintDialog baseHintDialog=new BaseHintDialog(ActicitySide.this);
                baseHintDialog.setTitle("切换账号提示");
                baseHintDialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏");
                baseHintDialog.showBottomAction();
                baseHintDialog.setBottomActionClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseHintDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the login flag and hides the flying ball on the last tracked
                        // activity before the change-user broadcast goes out.
                        CallbackResultService.isLogin = false;
                        FlyingBall.getInstance().disappear(ActivityMgr.INST.getLastActivity(), true, false);
                        baseHintDialog.dismiss();
                        if (webView!=null) {
                            webView.goBack();
                        }
                        // Only when the isPhoneLoginAuth preference is true is the separate
                        // phoneLoginAuth key set to true.
                        if (SpUtils.getBooleanValue(ActicitySide.this,"isPhoneLoginAuth")) {
                            SpUtils.setBooleanValue(ActicitySide.this,"phoneLoginAuth",true);
                        }
                        Intent intent = new Intent();
                        // Other components listen for this action to start the account switch;
                        // this screen then finishes.
                        intent.setAction("cn.game.change.user");
                        sendBroadcast(intent);
                        finish();
                    }
                });
                baseHintDialog.show();
            }else if (message.what==SdkJs.HANDLER_GO_CONTACT) {
                final Object number = message.obj;
                final BaseHintDialog baseHintDialog=new BaseHintDialog(ActicitySide.this);
                baseHintDialog.setTitle("确认拨打电话提示");
                baseHintDialog.setContent("请确认是否立即联系客服");
                baseHintDialog.showBottomAction();
                baseHintDialog.setBottomActionClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseHintDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseHintDialog.dismiss();
                        if (webView!=null) {
                            webView.goBack();
                        }
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        startActivity(intent);
                        finish();
                    }
                });
                baseHintDialog.show();
            }else if (message.what ==SdkJs.HANDLER_CLOSE){
                finish();
                FlyingBall.getInstance().displayFull(ActicitySide.this,true,false);
            }
            return true;
        }
    });

    /**
     * Builds the launch intent; a null or empty data leaves the extra out, so the default page is
     * used.
     */
    public static Intent buildIntent(Context context, String data) {
        Intent intent = new Intent(context, ActicitySide.class);
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra(BUNDLE_URL, data);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initData posts the message that uses webView and
        // drawerLayout.
        initView();
        initData();
        String data = getIntent().getStringExtra(BUNDLE_URL);
        // Set after initData has queued the init message; this is safe because that message cannot
        // run until onCreate returns.
        if (!TextUtils.isEmpty(data)) webViewUrl = data;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        icon1On=null;
        icon1Off=null;
        icon2On=null;
        icon2Off=null;
        icon3On=null;
        icon3Off=null;
        icon4On=null;
        icon4Off=null;
        // Drops pending messages so no dialog or load runs on a destroyed activity, then nulls the
        // handler.
        if(handler!=null){
            handler.removeMessages(SdkJs.HANDLER_GO_LOGOUT);
            handler.removeMessages(SdkJs.HANDLER_GO_CONTACT);
            handler.removeMessages(SdkJs.HANDLER_CLOSE);
            handler.removeMessages(SdkJs.HANDLER_LOGIN_SUCCESS);
            handler.removeMessages(HANDLER_INIT_VIEW);
            handler=null;
        }
        if (webView!=null) {
            webView.destroy();
        }
    }
    @Override
    public void onBackPressed() {
        if (drawerLayout!=null) {
            if (canBack) {
                drawerLayout.closeDrawers();
                finish();
                FlyingBall.getInstance().displayFull(this,true,false);
            }
        }
    }

    /**
     * Builds the view tree in code: a transparent DrawerLayout holding one FrameLayout drawer,
     * which holds the WebView filling it.
     */
    public void initView(){
        openFullScreenModel();
        drawerLayout = new DrawerLayout(this);
        DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
        // The START gravity makes DrawerLayout treat this child as a drawer; without it,
        // openDrawer in isShow would have no drawer to open.
        drawerParams.gravity = Gravity.START;
        drawerParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        drawerLayout.setBackgroundColor(Color.TRANSPARENT);
        drawerView = new FrameLayout(this);
        drawerView.setTag("menu_frame");
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webViewParams.gravity = Gravity.START;
        webViewParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        drawerView.setBackgroundColor(Color.TRANSPARENT);
        // Clickable so touches on the drawer are consumed there and do not reach the layout behind
        // it.
        drawerView.setClickable(true);
        webView = new WebView(this);
        drawerView.addView(webView, webViewParams);
        drawerLayout.addView(drawerView, drawerParams);
        setContentView(drawerLayout);
    }

    private void initData(){
        // A missing initResult counts the same as a hongbao value other than 1 and picks the
        // TYPE_USER page.
        if (CallbackResultService.initResult!=null && CallbackResultService.initResult.getHongbao() == 1) {
            account_personal_url = UrlBuilder.getInstance().getUrl(UrlBuilder.TYPE_HB, "");
        }else {
            account_personal_url = UrlBuilder.getInstance().getUrl(UrlBuilder.TYPE_USER, "");
        }
        account_strategy_url = UrlBuilder.getInstance().getUrl(UrlBuilder.TYPE_STRATEGY, "");
        account_gift_url = UrlBuilder.getInstance().getUrl(UrlBuilder.TYPE_GIFT, "");
        account_hot_url = UrlBuilder.getInstance().getUrl(UrlBuilder.TYPE_HOT, "");
        // Setup is deferred 500 ms through the handler instead of running inline in onCreate.
        handler.sendEmptyMessageDelayed(HANDLER_INIT_VIEW,500);
    }

    /**
     * 根据屏幕方向设置侧边栏宽度。
     */
    private void leftSide() {
        // Locked closed stops the user from swiping the drawer open or shut, while openDrawer
        // called from code still opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        DrawerLayout.LayoutParams layoutParams = ((DrawerLayout.LayoutParams)drawerView.getLayoutParams());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape uses four fifths of the window width, dividing first: a width of 1922
                // gives 1922 / 5 = 384, then 384 * 4 = 1536.
                layoutParams.width = ScreenInfoUtils.getWindowWidth(this) / 5 * 4;
                Logger.d("info", "landscape");
            } else {
                layoutParams.width = ScreenInfoUtils.getWindowWidth(this);
                Logger.d("info", "portrait");
            }
        drawerView.setLayoutParams(layoutParams);
    }

    /**
     * 侧边栏加载WebView。
     * @param drawerLayout 左侧边栏主界面布局
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void webView(View drawerLayout, final String url){
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // One SdkJs instance is exposed under two global names, so pages using either name reach
        // the same object and handler.
        SdkJs sdkJs = new SdkJs(this,handler);
        webView.addJavascriptInterface(sdkJs,"GAMESDK");
        webView.addJavascriptInterface(sdkJs,"QXSDK");
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);//文件访问设置
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//排列算法
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setSaveFormData(true);//保存表单数据
        webSettings.setSavePassword(true);//支持保存密码
        webSettings.setBuiltInZoomControls(false);//不使用内置缩放控件
        webSettings.setUseWideViewPort(true);//使用宽屏视图

        webSettings.setSupportMultipleWindows(false);
        /**
         * 启用DOM存储
         */
        webSettings.setDomStorageEnabled(true);
        /**
         * 支持JAVA js
         */
        webSettings.setJavaScriptEnabled(true);
        /**
         * 支持地图定位
         */
        webSettings.setGeolocationEnabled(true);
        /*设置插件状态*/
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Creates the cookie sync manager before syncing, since getInstance needs createInstance
        // to have run first.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        // The check is strictly greater, so API 22 and up get the never-allow mixed content mode
        // and API 21 keeps its default.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//不允许混合内容
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d("onPageStarted");
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The hit test describes what the user last touched, which tells a tapped link
                // apart from a load started by script.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                Logger.d("hitTestResult = "+hitTestResult);
                Logger.d("url = "+url);
                /**
                 *加载的url可能是自己的网址 也可能是其他地址
                 */
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if((url.startsWith("http:") || url.startsWith("https:")) && isOwnHost(url)) {
                    if (view.canGoBack() == false || hitTestResult == null) {
                        Logger.d("!view.canGoBack()");
                        return false;
                    }
                    /**
                     * HitTestResult.UNKNOWN_TYPE 未知
                     * HitTestResult.PHONE_TYPE 电话
                     * HitTestResult.EMAIL_TYPE 电子邮件
                     * HitTestResult.GEO_TYPE 地图
                     * HitTestResult.SRC_ANCHOR_TYPE 超链接
                     * HitTestResult.SRC_IMAGE_ANCHOR_TYPE 带有链接的图片类型
                     * HitTestResult.IMAGE_TYPE 单纯的图片类型
                     */
                    if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE ) {
                        return false;
                    }
                    view.loadUrl(url);
                } else {
                    // 其他主机或其他协议不在带桥接的页面中加载，交给系统打开
                    try {
                        // Hosts not in isOwnHost and other schemes open in an outside app, so they
                        // never run with the GAMESDK and QXSDK bridge attached.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                Context context = view.getContext();
                if (errorView!=null) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    // The layout and button ids are looked up by name at run time through
                    // ResourceUtil.
                    int id = ResourceUtil.getResId(context, "layout", "base_web_error");
                    errorView = View.inflate(context, id, null);
                    errorView.findViewById(ResourceUtil.getId(context, "btn_refresh"))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorView.setVisibility(View.GONE);
                                    webView.reload();
                                }
                            });
                    errorView.findViewById(ResourceUtil.getId(context, "btn_close"))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                    webView.addView(errorView);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            // These are not overrides of the public API; older WebView versions call them by name
            // for file inputs. All three forms funnel into the two-argument one.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openFileChooser(valueCallback, "image/*");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                // Only image inputs open the picker; any other type is answered at once through
                // onReceiveValue.
                if (acceptType.equals("image/*")) {
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        return;
                    }

                    uploadMessage = valueCallback;
                    selectImage();

                } else {
                    onReceiveValue();
                }
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openFileChooser(valueCallback, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                        && fileChooserParams.getAcceptTypes().length > 0
                        && fileChooserParams.getAcceptTypes()[0].equals("image/*")) {

                    // An unanswered earlier callback is answered with null before it is replaced.
                    if (uploadMessageArray != null) {
                        uploadMessageArray.onReceiveValue(null);
                    }
                    uploadMessageArray = filePathCallback;
                    // Missing permissions are requested, and the input is cancelled at once, so
                    // the user must tap it again after granting.
                    if (!Permission.checkPermission(ActicitySide.this)) {
                        onReceiveValue();
                        return true;
                    }

                    selectImage();

                } else if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                        && fileChooserParams.getAcceptTypes().length > 0
                        && fileChooserParams.getAcceptTypes()[0].equals("video/*")) {

                    if (uploadMessageArray != null) {
                        uploadMessageArray.onReceiveValue(null);
                    }
                    uploadMessageArray = filePathCallback;

                    if (!Permission.checkPermission(ActicitySide.this)) {
                        onReceiveValue();
                        return true;
                    }

                    recordVideo();

                } else if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                        && fileChooserParams.getAcceptTypes().length > 0
                        && fileChooserParams.getAcceptTypes()[0].equals("*/*")) {

                    if (uploadMessageArray != null) {
                        uploadMessageArray.onReceiveValue(null);
                    }
                    uploadMessageArray = filePathCallback;

                    if (!Permission.checkPermission(ActicitySide.this)) {
                        onReceiveValue();
                        return true;
                    }

                    openFileInput();

                } else {
                    // Missing params, no accept types, or another first type all cancel the
                    // pending callback.
                    onReceiveValue();
                }
                return true;
            }
        });
        Logger.d(url);
        webView.loadUrl(url);
    }

    /** 页面自己的主机：起始页及配置的各地址所在的主机 */
    private boolean isOwnHost(String url) {
        // Matches hosts without regard to case, first against the start page, then against each
        // builder base URL from TYPE_ZF through TYPE_ORDER inclusive. The loop stops at the first
        // match, and a URL with no host never matches.
        String host = Uri.parse(url).getHost();
        boolean own = host != null && host.equalsIgnoreCase(Uri.parse(webViewUrl).getHost());
        for (int type = UrlBuilder.TYPE_ZF; !own && host != null && type <= UrlBuilder.TYPE_ORDER; type++) {
            own = host.equalsIgnoreCase(Uri.parse(UrlBuilder.getInstance().getBaseUrl(type).toString()).getHost());
        }
        return own;
    }

    /**
     * Registers a listener that sets canBack when the drawer opens, then opens child 0, which is
     * drawerView. It always returns true.
     */
    public boolean isShow(){
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
            }

            @Override
            public void onDrawerOpened(View view) {
                canBack = true;
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        drawerLayout.openDrawer(drawerLayout.getChildAt(0));
        return true;
    }

    /**初始化图标*/
    private void initDrawables(Activity context) {
        // Each drawable id is found by the name that UiConstants gives for the package; a name
        // with no resource gives id 0, and getDrawable then throws.
        icon1On = context.getResources().getDrawable(context.getResources().getIdentifier(UiConstants.get().getDrawable().pb_home_hots_on(), "drawable", context.getPackageName()));
        icon2On = context.getResources().getDrawable(context.getResources().getIdentifier(UiConstants.get().getDrawable().pb_home_gifts_on(), "drawable", context.getPackageName()));
        icon3On = context.getResources().getDrawable(context.getResources().getIdentifier(UiConstants.get().getDrawable().pb_home_gonglue_on(), "drawable", context.getPackageName()));
        icon4On = context.getResources().getDrawable(context.getResources().getIdentifier(UiConstants.get().getDrawable().pb_home_account_on(), "drawable", context.getPackageName()));
        icon1Off = context.getResources().getDrawable(context.getResources().getIdentifier(UiConstants.get().getDrawable().pb_home_hots_off(),"drawable",context.getPackageName()));
        icon2Off = context.getResources().getDrawable(context.getResources().getIdentifier(UiConstants.get().getDrawable().pb_home_gifts_off(), "drawable", context.getPackageName()));
        icon3Off = context.getResources().getDrawable(context.getResources().getIdentifier(UiConstants.get().getDrawable().pb_home_gonglue_off(), "drawable", context.getPackageName()));
        icon4Off = context.getResources().getDrawable(context.getResources().getIdentifier(UiConstants.get().getDrawable().pb_home_account_off(), "drawable", context.getPackageName()));
        setDrawableBounds(icon1On);
        setDrawableBounds(icon2On);
        setDrawableBounds(icon3On);
        setDrawableBounds(icon4On);
        setDrawableBounds(icon1Off);
        setDrawableBounds(icon2Off);
        setDrawableBounds(icon3Off);
        setDrawableBounds(icon4Off);
    }

    /**设置 Drawable 的宽高*/
    private void setDrawableBounds(Drawable drawable) {
        // A drawable loaded this way has empty bounds; this sets them from the origin to its
        // minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }

    /** 选择文件的请求码 */
    static final private int REQ_CAMERA = 1;
    /**
     * Request codes that tell camera, gallery or chooser, and video results apart in
     * onActivityResult.
     */
    static final private int REQ_CHOOSE = 2;
    static final private int VIDEO_REQUEST = 120;
    // 调用照相机返回图片文件
    private final File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    /**
     * Set when a capture starts and read back in onActivityResult to find the photo, so it must
     * keep its value between the two.
     */
    private String imageName;
    // android 5.0 以前的回调
    private ValueCallback<Uri> uploadMessage;
    // android 5.0+ 的回调
    private ValueCallback<Uri[]> uploadMessageArray;

    /*选择任意文件或拍照*/
    private void openFileInput() {
        // Named by the millisecond clock, so a clock of 1234567890123 gives 1234567890123.png.
        imageName = System.currentTimeMillis() + ".png";
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        // 相机照片存入 imageName 文件，选择后在 REQ_CHOOSE 里取回
        File file = new File(pictureDir, imageName);
        // From API 24 on, the file is shared through FileProvider under this authority, which must
        // match the provider the app declares. Older versions pass a plain file URI.
        Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(ActicitySide.this, getPackageName() + ".daqian.fileProvider", file) : Uri.fromFile(file);
        // 图片
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // 文件管理器
        Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
        intentFile.setType("*/*");
        Intent chooser = Intent.createChooser(intentFile, "选择操作");
        // Adds the camera as an extra entry in the chooser, so a photo and a picked file both come
        // back under REQ_CHOOSE.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentCamera});
        startActivityForResult(chooser, REQ_CHOOSE);
    }

    /**
     * 视频拍摄
     */
    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Asks for high quality and a 10 second limit; the duration extra is in seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, VIDEO_REQUEST);
    }

    // 弹出框
    private void selectImage() {
        // Cancelling the dialog answers the page with null. Item 0 opens the camera and item 1
        // opens the album.
        String[] options = {"拍摄", "从相册中选择"};
        new AlertDialog.Builder(this).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onReceiveValue();
            }
        }).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 打开相机
                        openCamera();
                        break;
                    case 1: // 打开相册
                        openAlbum();
                        break;
                }
            }
        }).show();
    }

    /** 打开相册 */
    private void openAlbum() {
        // hasSDcard has already cancelled the callback when storage is missing, so returning here
        // leaves nothing pending.
        if (!hasSDcard()) return;

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQ_CHOOSE);
    }

    /** 打开相机 */
    private void openCamera() {
        if (!hasSDcard()) return;

        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageName = System.currentTimeMillis() + ".png";
        // 创建file对象，用于存放相机返回的图片
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        File file = new File(pictureDir, imageName);
        // 将file转换成uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0及以上通过FileProvider共享文件
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ActicitySide.this, getPackageName() + ".daqian.fileProvider", file));
            // Lets the camera app use the FileProvider URI it is given to write the photo.
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentCamera.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        startActivityForResult(intentCamera, REQ_CAMERA);
    }

    /**
     * 检查SD卡是否可用
     */
    private boolean hasSDcard() {
        // Storage counts as usable only when fully mounted; in any other state the user sees a
        // toast and the pending upload is cancelled.
        String state = Environment.getExternalStorageState();
        boolean hasSD = state.equals(Environment.MEDIA_MOUNTED);
        if (!hasSD) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            onReceiveValue();
        }

        return hasSD;
    }

    /**
     * 返回所选图片或者摄像头照片的文件地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as backing out of the camera, cancels the pending
        // callback, so later branches only see RESULT_OK.
        if (resultCode != RESULT_OK) {
            onReceiveValue();
            return;
        }

        switch (requestCode) {
            case REQ_CAMERA:
                // The camera wrote into the file named by imageName, since it was passed as
                // EXTRA_OUTPUT.
                File file = new File(pictureDir, imageName);
                handleFile(file);

                break;
            case REQ_CHOOSE:
                // A camera shot taken through the chooser returns no data URI, so the photo is
                // read from imageName.
                if (data == null || data.getData() == null) { // 拍照返回时没有数据，照片在 imageName 文件中
                    // String.valueOf turns an unset imageName into "null"; no such file exists, so
                    // handleFile cancels.
                    handleFile(new File(pictureDir, String.valueOf(imageName)));
                    break;
                }
                // PathUtils turns the content URI into a file path; null means it could not.
                String path = PathUtils.getPath(this, data.getData());
                if (path == null) { // 无法取得文件路径时按取消处理
                    onReceiveValue();
                    break;
                }
                File chooseFile = new File(path);
                handleFile(chooseFile);

                break;
            case VIDEO_REQUEST:
                // Nothing is pending, so there is no one to answer.
                if (uploadMessage == null && uploadMessageArray == null) {
                    return;
                }

                Uri uri = null;
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }

                // The array callback is filled first; the single callback is used only when no
                // array callback is waiting.
                if (uploadMessageArray != null) { // android 5.0 以上
                    if (resultCode == RESULT_OK) {
                        uploadMessageArray.onReceiveValue(new Uri[]{uri});
                        uploadMessageArray = null;
                    } else {
                        uploadMessageArray.onReceiveValue(new Uri[]{});
                        uploadMessageArray = null;
                    }
                } else if (uploadMessage != null) { // android 5.0 以前
                    if (resultCode == RESULT_OK) {
                        uploadMessage.onReceiveValue(uri);
                        uploadMessage = null;
                    } else {
                        uploadMessage.onReceiveValue(Uri.EMPTY);
                        uploadMessage = null;
                    }
                }

                break;
        }
    }

    /**
     * Holds the camera and storage permissions that every upload path needs.
     */
    static class Permission {
        public static final int REQUEST_CODE = 12345;
        private static final String[] permission = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        /**
         * Below API 23, permissions are granted at install time, so this returns true without
         * checking.
         */
        public static boolean isPermissionGranted(Activity ctx){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < permission.length; i++) {
                    if (ContextCompat.checkSelfPermission(ctx, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Returns true only if everything is already granted; otherwise it starts the request
         * dialog and returns false at once, before the user answers.
         */
        public static boolean checkPermission(Activity ctx){
            if (isPermissionGranted(ctx)) {
                return true;
            }
            ActivityCompat.requestPermissions(ctx, permission, REQUEST_CODE);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Permission.REQUEST_CODE:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) { // 勾选 自动拒绝
                        Toast.makeText(this, "去\"手机设置\"开启相机和存储权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Hands the file to the page as a file URI. A path that is missing or not a regular file
     * cancels instead. The callback is chosen by API level and cleared after use.
     */
    private void handleFile(File file) {
        if (file.isFile()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMessageArray == null) return;
                Uri[] uris = {Uri.fromFile(file)};
                uploadMessageArray.onReceiveValue(uris);
                uploadMessageArray = null;
            } else {
                if (uploadMessage == null) return;
                Uri uri = Uri.fromFile(file);
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else {
            onReceiveValue();
        }
    }

    /**
     * 监听返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history. On the first page it finishes only once
        // the drawer has opened; otherwise it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() == true) {
            webView.goBack(); // goBack()表示返回webView的上一页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && canBack) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 判断下取消传值 */
    private void onReceiveValue() {
        // Answers with null, which tells the WebView no file was chosen. Clearing the field lets
        // the next file input start a new request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }

    }
}
