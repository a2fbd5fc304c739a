/*
 * Shows a fading splash image, asks the user to accept a server-supplied privacy and user
 * agreement, and then starts the entry activity named in manifest meta-data. onCreate starts the
 * agreement request (askPrivacy) and the splash (dealSplash) together. The end of the splash sets
 * isAnimationFinish and calls goAskPrivacy, while the request's response posts handler messages
 * that wait on that same flag. A stored agreement flag, a server is_open other than 1, or the OK
 * button leads to goCpLauncherActivity, which sets hasEnter once so the GO_MAIN loop opens the
 * entry activity while the screen is in the foreground. When the channel module implements
 * IwelcomeActivityProxy, its proxy receives this activity's create-through-destroy lifecycle
 * callbacks.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valtato.monitor.sdk.MonitorManage;

import fusion.mj.communal.bean.ProtocolInfo;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.communal.primary.RhaRequest;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.various.AdReportUtil;
import fusion.mj.communal.utils.various.AppInfo;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.FOtherUtil;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.communal.utils.various.ResUtils;
import fusion.mj.means.callback.ICommonCallBack;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.module.ModuleFactory;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the two link texts and the OK and cancel buttons; onClick tells
 * them apart by comparing view references.
 */
public class SplashScreenActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag used by most of the log calls below.
     */
    private String TAG = "f_sdk";

    /**
     * Set in dealSplash from meta-data "<key>_splash_pic"; when false there is no fade to wait
     * for.
     */
    private boolean hasPic = false;

    /**
     * setPermission checks each entry and collects the ungranted ones into mPermissionList; with
     * no entries it goes straight to dealSplash.
     */
    String[] permissions = new String[]{
    };
    // 申请未通过的权限列表
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Matched in onRequestPermissionsResult; results with another code skip dealSplash but still
     * reach the proxy.
     */
    private final int mRequestCode = 100;//权限请求码

    RelativeLayout rl_content;
    LinearLayout ll_content;
    TextView tv_desc;
    TextView tv_title;
    TextView tv_privacy;
    TextView tv_user_agreement;
    Button btn_ok;
    Button btn_cancle;
    /**
     * The four message codes handled by the handler callback below; onDestroy removes each of
     * them.
     */
    private static final int HANDLE_INIT = 1001;

    private static final int HANDLE_GO_MAIN = 1002;

    private static final int HANDLE_SHOW_PRIVACY = 1003;

    private static final int HANDLE_TRY_GO_CP = 1004;

    /**
     * Agreement data from the server; null until a response arrives, and goAskPrivacy, initView
     * and onClick all branch on it.
     */
    ProtocolInfo info;

    /**
     * Preferences file where the response's agreement and privacy URLs are saved.
     */
    private static final String USER_INFO = "bqi_user_shell";

    /**
     * Read once when the activity is built; it prefixes the meta-data and drawable names, e.g.
     * "<key>_splash_time" and "<key>_entryactivity".
     */
    private String key = FusionCommonSdk.getKey();
    /**
     * Cached after the first lookup in goCpLauncher, so later launches skip Class.forName.
     */
    Class<?> mainClazz;
    /**
     * True between onPause and onResume; GO_MAIN starts the entry activity only while it is false.
     */
    boolean isPause;
    /**
     * Set by the end of the fade, by a missing splash drawable, or at once when hasPic is false;
     * INIT, SHOW_PRIVACY and GO_MAIN all wait on it.
     */
    boolean isAnimationFinish = false;

    /**
     * All splash steps run on the main looper. INIT and SHOW_PRIVACY poll every 1000 ms until
     * isAnimationFinish is true. GO_MAIN reschedules itself every 3000 ms, one message at a time,
     * so it keeps running until onDestroy removes the pending messages.
     */
    Handler handler =  new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what){
                // Posted when the server says the panel is open (is_open 1); fills and shows the
                // panel once the splash is done.
                case HANDLE_INIT://初始化
                    if(isAnimationFinish){
                        initView();
                    }else {
                        if(handler != null){
                            handler.sendEmptyMessageDelayed(HANDLE_INIT,1000);
                        }
                    }
                    break;
                case HANDLE_GO_MAIN:{
                    // hasEnter is set only by goCpLauncherActivity, so resume alone never
                    // launches; it also needs the splash finished and the screen in front.
                    if (hasEnter && !isPause && isAnimationFinish){//在动画结束并且需要进入的情况下进入主界面
                        goCpLauncher();
                        // Finishing after starting the entry activity removes the splash from the
                        // back stack.
                        finish();
                    }
                    //持续发送该消息，满足条件时进入主界面
                    // One pending GO_MAIN at a time, so the one onResume posts joins this loop.
                    handler.removeMessages(HANDLE_GO_MAIN);
                    handler.sendEmptyMessageDelayed(HANDLE_GO_MAIN, 3000);
                    break;
                }
                case HANDLE_SHOW_PRIVACY:
                    if (isAnimationFinish){
                        ll_content.setVisibility(View.VISIBLE);
                    }else {
                        if(handler != null){
                            handler.sendEmptyMessageDelayed(HANDLE_SHOW_PRIVACY,1000);
                        }
                    }
                    break;
                // Posted for the channels that skip the agreement and for an is_open other than 1.
                case HANDLE_TRY_GO_CP:
                    goCpLauncherActivity();
                    break;
                default:
                    break;
            }
            // Returning true marks each message as handled, so the Handler's own handleMessage is
            // not called.
            return true;
        }
    });

    /**
     * Null unless the channel module implements IwelcomeActivityProxy; each lifecycle forward
     * below checks it first.
     */
    private IwelcomeActivityProxy.IwelcomeActivityLifeCycle proxy;

    /**
     * Called from HANDLE_INIT after the splash; with info null the panel is shown without title or
     * text.
     */
    private void initView() {
        ll_content.setVisibility(View.VISIBLE);

        if (info != null){
            // Only text containing both "<" and "/>" is parsed as HTML: "a<br/>b" renders a line
            // break, while "<b>x</b>" has no "/>" and is shown literally.
            if(info.getDesc().contains("<") && info.getDesc().contains("/>")){
                tv_desc.setText(Html.fromHtml(info.getDesc().trim()));
            }else {
                tv_desc.setText(info.getDesc());
            }

            tv_title.setText(info.getTitle());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name through ResUtils rather than through
        // generated R constants.
        setContentView(ResUtils.getInstance().getLayoutResByName("base_help"));

        rl_content = findViewById(ResUtils.getInstance().getIdResByName("rl_content"));
        ll_content = findViewById(ResUtils.getInstance().getIdResByName("ll_content"));
        // INVISIBLE hides the agreement panel but keeps its layout space; initView or SHOW_PRIVACY
        // reveals it.
        ll_content.setVisibility(View.INVISIBLE);
        tv_desc = findViewById(ResUtils.getInstance().getIdResByName("tv_desc"));
        tv_title = findViewById(ResUtils.getInstance().getIdResByName("tv_title"));
        tv_privacy = findViewById(ResUtils.getInstance().getIdResByName("tv_privacy"));
        // setFlags replaces the whole flag set, so the link paints keep only the underline flag.
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_user_agreement = findViewById(ResUtils.getInstance().getIdResByName("tv_user_agreement"));
        tv_user_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_ok = findViewById(ResUtils.getInstance().getIdResByName("btn_ok"));
        btn_cancle = findViewById(ResUtils.getInstance().getIdResByName("btn_cancle"));
        tv_privacy.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);

        // The request starts before the splash, so the network call runs while the image fades in.
        askPrivacy();

        dealSplash();
    }

    /**
     * 开始提交请求权限
     */
    private void setPermission(Context context) {
        Log.e("SplashScreenActivity","setPermission");
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断是否还有未通过的权限
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // requestPermissions is given the full array, not just the ungranted entries in
        // mPermissionList.
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {
            //请求成功
            dealSplash();
        }
    }

    /**
     * Decides whether to wait for a fade, lets a channel proxy run its create step, and then
     * starts the splash through showOurs.
     */
    public void dealSplash(){
        Log.e(TAG, "SplashScreenActivity onCreate");
        CommonInterface channelModule = ModuleFactory.getInstance()
                .getChannelModule(this);

        if (channelModule != null) {
            FLogger.e("f_sdk", "渠道sdk对接实例化成功,类名:"+channelModule.getModuleName());
        } else {
            FLogger.e("f_sdk", "渠道sdk对接实例获取失败");
        }
        // With key "abc" the meta-data name is "abc_splash_pic"; a missing entry reads as false.
        hasPic = ManifestUtil.getMetaBoolean(this, String.format(Locale.CHINA,"%s_splash_pic", key),false);
        if(!hasPic){//没有闪图时不等待动画
            isAnimationFinish = true;
        }
        // A channel proxy gets the create step first; both its success and failure callbacks
        // continue into showOurs, so their codes are only logged.
        if(channelModule instanceof  IwelcomeActivityProxy){
            IwelcomeActivityProxy welcomeActivityProxy = (IwelcomeActivityProxy) channelModule;

            FLogger.d("welcomeActivityProxy", String.valueOf(welcomeActivityProxy));

            proxy = welcomeActivityProxy.getProxy();
            FLogger.d("welcomeActivityProxy", String.valueOf(proxy));
            proxy.welcomeActivityOnCreate(this, new ICommonCallBack() {
                @Override
                public void onSuccess(int code, String message) {
                    FLogger.d(TAG, "code:" + code + " msg:" + message);
                    showOurs();
                }

                @Override
                public void onFailed(int code, String message) {
                    FLogger.e(TAG, "code:" + code + " msg:" + message);
                    showOurs();
                }
            });
        }else {
            showOurs();
        }
    }

    /**
     * Plays the fade on the root layout and routes its end into goAskPrivacy, or calls
     * goAskPrivacy directly when there is no image.
     */
    private void showOurs() {
        if(hasPic){
            // Fades from half to full opacity; the duration comes from "<key>_splash_time",
            // defaulting to 1500 ms.
            Animation alphaAnimation = new AlphaAnimation(0.5f,1.0f);
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                int splashTime = info.metaData.getInt(FusionCommonSdk.getKey()+ "_splash_time",1500);
                alphaAnimation.setDuration(splashTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                alphaAnimation.setDuration(1500);
            }

            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, "SplashScreenActivity onAnimationEnd");
                    // The flag must be set before goAskPrivacy, since the handler messages it
                    // triggers check it.
                    isAnimationFinish = true;
                    goAskPrivacy();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            Drawable welecome = null;
            int ori = getResources().getConfiguration().orientation;     //获取屏幕方向
            if(ori == Configuration.ORIENTATION_LANDSCAPE)
            {
                Log.i(TAG,"SplashScreenActivity 闪屏：横屏");
            }else
            {
                Log.i(TAG,"SplashScreenActivity 闪屏：竖屏");
            }
            // Any orientation other than landscape or portrait leaves welecome null and is handled
            // like a missing image.
            if(ori == Configuration.ORIENTATION_LANDSCAPE){
                welecome = ResUtils.getInstance().getDrawable(String.format(Locale.CHINA,"%s_commonsdk_welecome_land", FusionCommonSdk.getKey()));
            }
            else if (ori == Configuration.ORIENTATION_PORTRAIT){
                welecome = ResUtils.getInstance().getDrawable(String.format(Locale.CHINA,"%s_commonsdk_welecome", FusionCommonSdk.getKey()));
            }

            // Without a drawable there is no animation to end, so the flag is set here before
            // goAskPrivacy.
            if(welecome == null){
                Log.e(TAG,"SplashScreenActivity drawable == null");
                isAnimationFinish = true;
                goAskPrivacy();
            }
            else {
                Log.e(TAG,"SplashScreenActivity drawable:" + welecome);
                rl_content.setBackground(welecome);

                // Once the attached animation finishes, onAnimationEnd above drives the rest of
                // the flow.
                rl_content.setAnimation(alphaAnimation);
            }
        }else {
            Log.e(TAG,"SplashScreenActivity this channel hasPic :false ");
            goAskPrivacy();
        }
    }

    /**
     * Marks a request in flight; cleared in both the response and error listeners.
     */
    private volatile boolean isInAskPrivacy = false;

    /**
     * synchronized makes the check and set of isInAskPrivacy a single step for callers on this
     * activity.
     */
    synchronized void askPrivacy(){
        // The preferences file is named by version code, e.g. "fusion_config_12", so an agreement
        // stored under one version code is not found under another.
        SharedPreferences preferences = getSharedPreferences("fusion_config_" + AppInfo.getInstance().getVersionCode(), Context.MODE_PRIVATE);
        boolean agreen_protocol = preferences.getBoolean("agreen_protocol", false);
        // This returns early when protocol info is already loaded, when the user agreed before, or
        // when a request is still in flight. Repeated calls from goAskPrivacy and the link clicks
        // therefore never start a second request.
        if(info != null || agreen_protocol || isInAskPrivacy){
            return;
        }
        isInAskPrivacy = true;
        String rhUrl = PolymerParams.getInstance().getRhUrl();
        // Builds the request URL from the base URL held by PolymerParams with the "api_url" and
        // "get_before" names.
        String url = PolymerUrls.getInstance().getUrl(rhUrl,"api_url","get_before");
        FusionCommonSdk sdk = FusionCommonSdk.getInstance();
        Context sdkContext = sdk.getContext();
        // The channel module is looked up with the SDK's context, not this activity. Without one,
        // the name and version are sent empty.
        CommonInterface channelModule = ModuleFactory.getInstance().getChannelModule(sdkContext);
        String channel_name = channelModule == null ? "" : channelModule.getChannelName();
        String channel_version = channelModule == null ? "" : channelModule.getChannelVersion();

        // These two channel names count as agreed without showing the panel. The flag is written
        // so later launches skip straight to goAskPrivacy's agreed branch.
        if("gosu".equals(channel_name) || "lchyhg".equals(channel_name) ){
            SharedPreferences agreedPreferences = getSharedPreferences("fusion_config_" + AppInfo.getInstance().getVersionCode(), Context.MODE_PRIVATE);
            SharedPreferences.Editor agreedEditor = agreedPreferences.edit();
            agreedEditor.putBoolean("agreen_protocol",true).apply();
            FLogger.e(TAG,"特殊渠道跳过隐私协议"+channel_name);

            if (handler != null){
                handler.sendEmptyMessage(HANDLE_TRY_GO_CP);
            }
            return;
        }

        // The channel name and version go with the request; the response arrives as a
        // ProtocolInfo.
        PolymerApiUtil.asyncPostNafCommonApiWithoutPerm(channel_name, channel_version,  url, null,
                new ResponseListener<ProtocolInfo>() {
                    @Override
                    public void onResponse(ProtocolInfo response) {
                        // The two URLs are saved only when FOtherUtil.isTodayTrigger returns true
                        // for "policy" and the response is non-null.
                        boolean isTodayTrigger = FOtherUtil.isTodayTrigger(getApplicationContext(), "policy");
                        if(isTodayTrigger && response != null){
                            SharedPreferences sp = getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("agreement_url", response.getBe_protocol());
                            edit.putString("private_url", response.getBe_privacy());
                            edit.apply();
                        }
                        // info is set before the flag is cleared, so a later askPrivacy call
                        // returns early instead of requesting again.
                        info = response;
                        isInAskPrivacy = false;
                        if (info != null){
                            // Only is_open 1 shows the panel; any other value goes straight on to
                            // the entry activity.
                            if(info.getIs_open() == 1){
                                if (handler != null){
                                    handler.sendEmptyMessage(HANDLE_INIT);
                                }
                            } else {//is_open == 0时,直接进
                                if (handler != null){
                                    handler.sendEmptyMessage(HANDLE_TRY_GO_CP);
                                }
                            }

                        }else {//info == null时，直接弹
                            if (handler != null){
                                handler.sendEmptyMessage(HANDLE_SHOW_PRIVACY);
                            }
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        // A network error also shows the panel. The flag is cleared first so a
                        // link click can retry through askPrivacy.
                        isInAskPrivacy = false;
                        if (handler != null){
                            handler.sendEmptyMessage(HANDLE_SHOW_PRIVACY);
                        }
                    }
                });
    }

    /**
     * Runs when the splash ends. With no stored agreement and info loaded with is_open 1 it does
     * nothing, since the HANDLE_INIT already posted shows the panel; with info null it asks again,
     * which returns early while a request is in flight.
     */
    private void goAskPrivacy(){
        SharedPreferences preferences = getSharedPreferences("fusion_config_" + AppInfo.getInstance().getVersionCode(), Context.MODE_PRIVATE);
        boolean agreen_protocol = preferences.getBoolean("agreen_protocol", false);
        if(agreen_protocol){
            goCpLauncherActivity();
        }else {
            if(info != null){
                if(info.getIs_open() == 0){//服务器返回is_open==0,则每次都不弹但每次都进
                    goCpLauncherActivity();
                }
            }else{
                askPrivacy();
            }
        }
    }

    /**
     * Set once the user may enter; saved across recreation in onSaveInstanceState.
     */
    private boolean hasEnter;
    /**
     * Only the first call posts GO_MAIN; later calls from the buttons, the response or
     * goAskPrivacy return early.
     */
    private void goCpLauncherActivity() {
        Log.e(TAG, "SplashScreenActivity goCpLauncherActivity");
        if(hasEnter){//防止一直创建message，做一个防范
            Log.e(TAG, "SplashScreenActivity goCpLauncherActivity return!");
            return;
        }
        hasEnter = true;
        if(!isPause){
            if(handler != null){
                handler.sendEmptyMessage(HANDLE_GO_MAIN);
            }
        }else {
            if(handler != null){//在动画结束时不在前台的情况下，2s之后再发，启动
                // When the activity is not in front, GO_MAIN is delayed 2000 ms; onResume also
                // posts one on return.
                handler.sendEmptyMessageDelayed(HANDLE_GO_MAIN,2000);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps hasEnter across recreation, so the GO_MAIN posted by onResume can still launch
        // afterwards.
        outState.putBoolean("go_main",hasEnter);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored after onCreate has already run, so dealSplash and askPrivacy did not see the
        // restored value.
        hasEnter = savedInstanceState.getBoolean("go_main",false);
    }

    /**
     * Optionally sets up the monitor manager, then starts the entry activity; GO_MAIN calls finish
     * right after it.
     */
    private void goCpLauncher() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // An empty or missing "module_collect_name" skips monitor setup entirely.
            String module_collect_name = applicationInfo.metaData.getString("module_collect_name", "");
            if (!TextUtils.isEmpty(module_collect_name)) {
                CommonInterface channelModule = ModuleFactory.getInstance().getChannelModule(this);
                String channel_name = channelModule == null ? "" : channelModule.getChannelName();
                String channel_version = channelModule == null ? "" : channelModule.getChannelVersion();
                String tf_planId = PolymerParams.getInstance().getTf_planId();
                boolean isFind = true;
                try {
                    // Only checks whether a collector class in the monitor package exists; when it
                    // is absent, collectInit is called here.
                    Class.forName("com.valtato.monitor.sdk.BaiduCollect");
                } catch (ClassNotFoundException e){
                    isFind = false;
                    Log.e("f_sdk","未找到BaiduCollect类");
                }
                if(!isFind){
                    MonitorManage.getInstance().collectInit(getApplication(), channel_name, channel_version, tf_planId, AdReportUtil.adIsOpen(this));
                }
                // Each map the monitor manager uploads is passed on to
                // RhaRequest.uploadMonitorLog.
                MonitorManage.getInstance().addMonitorListener(new MonitorManage.uploadMonitorLogListener() {
                    @Override
                    public void uploadData(Map<String, String> json) {
                        RhaRequest.uploadMonitorLog(json);
                    }
                });
            }
            if(mainClazz == null){
                // The entry activity's class name comes from meta-data "<key>_entryactivity".
                mainClazz = Class.forName(ManifestUtil.getMetaString(this,String.format(Locale.CHINA,"%s_entryactivity", FusionCommonSdk.getKey())));
            }
            Intent intent = new Intent();
            intent.setClass(this, mainClazz);
            startActivity(intent);

            Log.e(TAG, "try start aty");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel does nothing before info loads; with is_login 0 the user enters anyway; otherwise
        // a dialog asks for confirmation.
        if (v == btn_cancle) {
            if(info == null){
                return;
            }
            if(info.getIs_login() == 0){
                goCpLauncherActivity();
            }else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The positive button ("取消") just closes the dialog, while the negative button
                // ("确定") ends the process with System.exit(0).
                builder.setTitle("温馨提示").setMessage(String.format(Locale.CHINA,"您确定拒绝%s吗?拒绝无法进入游戏...", info.getTitle())).setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                builder.show();
            }
        } else if (v == btn_ok) {
            // Stores agreement under the version-keyed file, so later launches of this version
            // skip the panel through goAskPrivacy.
            SharedPreferences preferences = getSharedPreferences("fusion_config_" + AppInfo.getInstance().getVersionCode(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("agreen_protocol", true).apply();

            goCpLauncherActivity();
        } else if (v == tv_privacy) {
            // Before info loads, a link tap retries the request and shows a toast; after that it
            // opens NoticeActivity with the privacy URL and type 2.
            if (info == null) {
                askPrivacy();
                Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, NoticeActivity.class);
                intent.putExtra("url", info.getBe_privacy());
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        } else if (v == tv_user_agreement) {
            // Same handling as the privacy link, but with the user agreement URL.
            if(info == null){
                askPrivacy();
                Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent = new Intent(this, NoticeActivity.class);
                intent.putExtra("url", info.getBe_protocol());
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        if(null != proxy ){
            proxy.welcomeActivityOnStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "welcomeActivityOnResume");
        // Cleared before GO_MAIN is posted, so a message handled now can launch.
        isPause = false;
        if(null != proxy){
            proxy.welcomeActivityOnResume(this);
        }

        if (handler != null){
            // Each resume posts GO_MAIN; the handler removes pending copies before rescheduling,
            // so only one loop runs.
            handler.sendEmptyMessage(HANDLE_GO_MAIN);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "SplashScreenActivity onPause");
        // Blocks GO_MAIN from launching while the activity is not in front.
        isPause = true;
        if(null != proxy){
            proxy.welcomeActivityOnPause(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG,"SplashScreenActivity onStop");
        if(null != proxy){
            proxy.welcomeActivityOnStop(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "SplashScreenActivity onRestart");
        if(null != proxy){
            proxy.welcomeActivityOnRestart(this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both outcomes call dealSplash, so a denied permission does not stop the splash.
        if (mRequestCode == requestCode) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            for (int i = 0; i < grantResults.length; i++) {
                // Both outcomes continue with dealSplash.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                dealSplash();
            } else {
                //全部权限通过，可以进行下一步操作。。。
                dealSplash();
            }
        }
        if(null != proxy){
            // The proxy receives the result whatever the request code.
            proxy.welcomeActivityOnRequestPermissionResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // The proxy is notified after the default back handling has run.
        super.onBackPressed();
        if(null != proxy){
            proxy.onBackPressed(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(null != proxy){
            proxy.welcomeActivityOnNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped, and then the handler is nulled so later callbacks that
        // check it, such as a late network response, post nothing.
        if(handler != null){
            handler.removeMessages(HANDLE_INIT);
            handler.removeMessages(HANDLE_GO_MAIN);
            handler.removeMessages(HANDLE_SHOW_PRIVACY);
            handler.removeMessages(HANDLE_TRY_GO_CP);
            handler = null;
        }
        if(null != proxy){
            proxy.welcomeActivityOnDestroy(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are only forwarded to the proxy.
        if(null != proxy){
            proxy.welcomeActivityOnWindowFocusChanged(this, hasFocus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Declared configuration changes only reach the proxy; the splash image chosen by
        // orientation is not reloaded here.
        if(null != proxy){
            proxy.welcomeActivityOnConfigurationChanged(this, newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are only forwarded to the proxy.
        if(null != proxy){
            proxy.welcomeActivityOnActivityResult(this, requestCode, resultCode, data);
        }
    }

}
