/*
 * Process-wide entry point for the floating ball: it gathers configs, pre-downloads their images
 * and drives a bound FloatBallService. load builds the normal config from the init result, and
 * startLoadVip fetches the VIP config over HTTP; both store into configHashMap. init binds the
 * service and, once it is connected, hands it that map. Configs stored before the connection are
 * built at that point, and a VIP config that arrives later is pushed through updateConfig. Show,
 * hide and red-dot calls are forwarded only while the service is connected, and destroy unbinds
 * and drops the singleton.
 */
package cn.mj.sdk.ui.floatView;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.download.SmallFileDownLoader;
import cn.mj.sdk.download.ThreadManager;
import cn.mj.sdk.entry.InitResult;
import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Logger;

import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlyingBall {
    public static final String KEY_FLOAT = "float_view";
    public static final String KEY_VIP_FLOAT = "vip_float_view";
    private static FlyingBall flyingBall = null;
    private FloatBallService flyingBallService = null;
    private Activity mContext = null;
    private Intent intent = null;
    /**
     * Set by a developer-controlled show or hide. Once it is true, calls that pass neither force
     * nor cpControlIn are ignored. These methods only ever set it to true.
     */
    boolean cpControl = false;
    /**
     * Configs by key, which the service reads when it connects. KEY_FLOAT comes from load, and
     * KEY_VIP_FLOAT comes from startLoadVip.
     */
    private HashMap<String,FloatViewConfig> configHashMap = new HashMap<>(2);
    private boolean hasOnlineLogo = false;
    ServiceConnection mServiceConnection;

    private FlyingBall() {
    }

    public boolean hasOnlineLogo() {
        return hasOnlineLogo;
    }

    /**
     * After destroy clears the static field, this creates a fresh instance, so cpControl and the
     * stored configs start over.
     */
    public static FlyingBall getInstance() {
        if (flyingBall == null) {
            synchronized (FlyingBall.class) {
                flyingBall = new FlyingBall();
            }
        }
        return flyingBall;
    }

    public void load(final Activity ctx,InitResult initResult){
        if("1".equals(initResult.getIsdisplay())){//登陆界面悬浮球中展示的启动logo
            //预下载logo
            loadImage(ctx,initResult.getLogin_logo(),"png");

        }
        // Location must be a numeric string, because Integer.parseInt throws NumberFormatException
        // otherwise. Top and bottom paths are null, and the argument order follows the
        // constructor's left, top, right, bottom.
        FloatViewConfig floatViewConfig = new FloatViewConfig(42,Integer.parseInt(initResult.getLocation()),initResult.getLight_logo(),initResult.getDark_logo(),initResult.getLeft_logo(),null,initResult.getRight_logo(),null,initResult.getShow_gif(),initResult.getHide_gif(),initResult.getFloat_type(),"");
        hasOnlineLogo = true;
        // Downloads run in the background and are not awaited. The config is stored right away
        // with the remote paths.
        loadImage(ctx,floatViewConfig.showGifPath,"gif");
        loadImage(ctx,floatViewConfig.hideGifPath,"gif");
        loadImage(ctx,floatViewConfig.leftPath,"png");
        loadImage(ctx,floatViewConfig.rightPath,"png");
        loadImage(ctx,floatViewConfig.fullPath,"png");
        loadImage(ctx,floatViewConfig.touchPath,"png");
        configHashMap.put(KEY_FLOAT,floatViewConfig);
    }

    public File getFileByUrl(Context ctx,String url,String typeName){
        // The cache name is the MD5 of the URL plus the type, kept under cacheDir/imgcache, so one
        // URL maps to one file per type. Passing "tmpl" gives the partial-download file for the
        // same URL.
        String fileName = EncoderUtil.encodeByMD5(url);
        File file = new File(ctx.getCacheDir(), "imgcache");
        if (!file.exists()) {
            file.mkdir();
        }
        return new File(file, fileName+"."+typeName);
    }

    private void loadImage(final Activity ctx,final String url ,final String typeName){
        // Skips empty URLs and URLs not ending in typeName; for example, "a.gif" passed with "png"
        // downloads nothing. An already cached file also means no download.
        if(!TextUtils.isEmpty(url)&&url.endsWith(typeName)){
            final File imgFile = getFileByUrl(ctx,url,typeName);
            if (imgFile.exists()) {
                return;
            }
            // The download goes to a separate temp file that is renamed on completion, so the
            // final name exists only for a finished file. A temp file left by an earlier attempt
            // is deleted first.
            final File tmpFile = getFileByUrl(ctx,url, "tmpl");
            if (tmpFile.exists()){
                tmpFile.delete();
            }
            SmallFileDownLoader smallFileDownLoader = new SmallFileDownLoader(url, tmpFile.getAbsolutePath(), new SmallFileDownLoader.DownLoadListener() {
                @Override
                public void progress(int progress) {
                    // Logs only when progress is a multiple of 10.
                    if (progress%10==0){
                        Logger.d("progress:"+progress);
                    }
                }

                @Override
                public void onComplete() {
                    Logger.d("download onComplete:");
                    tmpFile.renameTo(imgFile);

                }

                @Override
                public void onFailure() {
                    tmpFile.delete();
                }
            });
            ThreadManager.getInstance().execute(smallFileDownLoader);
        }
    }

    /**
     * 绑定服务
     */
    public void init(Activity ctx) {
        this.mContext = ctx;
        // flyingBallService stays null until onServiceConnected runs. Until then, another call
        // here creates a new connection and binds again, and mContext is replaced on every call.
        if (flyingBallService ==null){
            synchronized (FlyingBall.class){
                intent = new Intent(mContext, FloatBallService.class);
                mServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder ibinder) {//绑定服务
                        flyingBallService = ((FloatBallService.FlyingBallServiceBinder) ibinder).getService();
                        // Builds views from every config stored so far. A VIP config that arrives
                        // later reaches the service via updateConfig.
                        flyingBallService.init(mContext,configHashMap);

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Cleared so that the forwarding methods do nothing until the service
                        // reconnects.
                        flyingBallService = null;
                    }
                };
                // Bound through the application, so destroy unbinds on the context that bound even
                // after init has been called with another activity.
                mContext.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

    }

    /**
     * There are three modes. force shows the views and leaves cpControl unchanged; cpControlIn
     * shows them and sets cpControl; otherwise they are shown only while cpControl is false. For
     * example, after displayFull(ctx,false,true), a later displayFull(ctx,false,false) does
     * nothing.
     */
    public void displayFull(Activity ctx,boolean force,boolean cpControlIn){
        if (force){
            if (flyingBallService!=null){
                flyingBallService.displayFull(ctx);
            }
        }else if (cpControlIn){//开发者控制显示
            if (flyingBallService!=null){
                flyingBallService.displayFull(ctx);
            }
            this.cpControl = cpControlIn;
        }else{
            if (!cpControl){
                if (flyingBallService!=null){
                    flyingBallService.displayFull(ctx);
                }
            }

        }

    }

    /**
     * Uses the same three modes as displayFull and shares cpControl with it, so a
     * developer-controlled hide also blocks later non-forced shows.
     */
    public void disappear(Activity ctx,boolean force,boolean cpControlIn){

        if (force){
            if (flyingBallService!=null){
                flyingBallService.disappear();
            }
        }else if (cpControlIn){//开发者控制隐藏
            if (flyingBallService!=null){
                flyingBallService.disappear();
            }
            this.cpControl = cpControlIn;
        }else{
            if (!cpControl){
                if (flyingBallService!=null){
                    flyingBallService.disappear();
                }
            }
        }

    }

    /**
     * Does nothing unless the service is connected. If it is, this recycles all views, unbinds
     * through the application context used for binding, and clears the singleton so getInstance
     * builds a new one.
     */
    public void destroy(){
        if (flyingBallService!=null) {
            flyingBallService.destroy();
            if(mServiceConnection!=null){
                mContext.getApplicationContext().unbindService(mServiceConnection);
            }
            flyingBall = null;
        }

    }

    /**
     * 显示小圆点
     * @param display
     */
    public void displayRedDot(boolean display,boolean shine){
        if (flyingBallService!=null) {
            flyingBallService.displayRedDot(display,shine);
        }
    }

    /***
     * vip相关逻辑*/
    public void startLoadVip(Map<String,String> vipParams) {
            // Runs only while a session exists. The request is built from the session id plus the
            // given params, and the response is decrypted before parsing.
            if(CallbackResultService.mSession!=null) {
                HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).getVipInfo(CallbackResultService.mSession.sessionId,vipParams), new ResponseListener<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        try {
                            String decodeResult = ApiClient.getInstance(mContext).decryptResponseResult(result);

                            JSONObject resultObj = new JSONObject(decodeResult);
                            JSONObject jsonObjectVipFloatBall = resultObj.optJSONObject("vip_buoy");
                            String status = "";
                            // Without a vip_buoy object, nothing is stored or updated.
                            if (jsonObjectVipFloatBall == null) {
                                return;
                            }
                            String qq_list = jsonObjectVipFloatBall.optString("qq_list", "");
                            String light_logo = jsonObjectVipFloatBall.optString("light_logo", "");
                            String dark_logo = jsonObjectVipFloatBall.optString("dark_logo", "");
                            String left_logo = jsonObjectVipFloatBall.optString("left_logo", "");
                            String right_logo = jsonObjectVipFloatBall.optString("right_logo", "");
                            String top_logo = jsonObjectVipFloatBall.optString("top_logo", "");
                            String bottom_logo = jsonObjectVipFloatBall.optString("bottom_logo", "");
                            String qq = jsonObjectVipFloatBall.optString("qq", "");
                            // Location defaults to 1 when it is missing. Image fields default to
                            // empty strings, which loadImage skips.
                            int location = jsonObjectVipFloatBall.optInt("location", 1);
                            status = jsonObjectVipFloatBall.optString("status", "");
                            String desc = jsonObjectVipFloatBall.optString("desc", "");

                            if(mContext!=null){
                                loadImage(mContext,light_logo,"png");
                                loadImage(mContext,dark_logo,"png");
                                loadImage(mContext,left_logo,"png");
                                loadImage(mContext,top_logo,"png");

                                loadImage(mContext,right_logo,"png");
                                loadImage(mContext,bottom_logo,"png");
                            }

                            // The whole vip_buoy JSON is kept as otherParams. Side paths are
                            // passed as right, left, top, bottom, which matches the png
                            // constructor's order.
                            final FloatViewConfig floatViewConfig = new FloatViewConfig(42,location,light_logo,dark_logo,right_logo,left_logo,top_logo,bottom_logo,jsonObjectVipFloatBall.toString());
                            configHashMap.put(KEY_VIP_FLOAT,floatViewConfig);
                            // The config is stored before this point. Posting to the UI thread is
                            // needed because updateConfig creates and shows views.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //服务尚未绑定时，配置会在绑定后由init加载
                                    if (flyingBallService != null) {
                                        flyingBallService.updateConfig(mContext,KEY_VIP_FLOAT,floatViewConfig);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        error.printStackTrace();
                    }
                });


            }

        }

}
