/*
 * Bound service that owns the floating-ball views in a concurrent map, with one view per config
 * key. A client binds it, takes the service object from the binder, then calls init with a
 * key-to-config map; init builds a view only for keys that have none yet. updateConfig refreshes
 * or creates the VIP view and then shows every view. displayFull, disappear, displayRedDot and
 * destroy each loop over all stored views. onDestroy runs destroy, so the views are recycled when
 * the service goes away.
 */
package cn.mj.sdk.ui.floatView;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * FlyingBall的服务类
 */
public class FloatBallService extends Service {
    /**
     * Keys are FlyingBall's KEY_FLOAT or KEY_VIP_FLOAT. Once a key holds a view, later init calls
     * leave that view alone.
     */
    private ConcurrentHashMap<String,IFloatView> floatViews = new ConcurrentHashMap<>(2);


    @Override
    public void onCreate() {
        super.onCreate();

    }


    public IBinder onBind(Intent intent) {
        return new FlyingBallServiceBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * 设置悬浮球logo
     */
    public void init(Activity ctx, HashMap<String, FloatViewConfig> configs) {
        for (String s:configs.keySet()){
            FloatViewConfig floatViewConfig = configs.get(s);
            if (floatViewConfig==null){
                continue;
            }
            IFloatView iFloatView = floatViews.get(s);
            // Only keys with no view get one. An existing view keeps its old config, so a new
            // config for it has to go through updateConfig.
            if (iFloatView==null){//尚未进行初始化加载
                if (FlyingBall.KEY_VIP_FLOAT.equals(s)){
                     iFloatView = new VipFloatBallView(ctx,floatViewConfig);
                     floatViews.put(s,iFloatView);
                 }else{
                    FrameLayout frameLayout = null;
                    /*
                        float_type为1或缺少gif路径时使用png图，否则使用gif图
                     */
                    if (floatViewConfig.float_type==1||TextUtils.isEmpty(floatViewConfig.showGifPath)||TextUtils.isEmpty(floatViewConfig.hideGifPath)){
                        // For example, float_type 2 with both gif paths set builds the gif view,
                        // while float_type 2 with an empty hideGifPath falls back to the png view.
                        frameLayout = new FlyingBallViewWithPng(ctx,floatViewConfig);
                    }else{
                        frameLayout = new FlyingBallViewWithGif(ctx,floatViewConfig);
                    }
                     floatViews.put(s,(IFloatView) frameLayout);
                 }
            }

        }

    }

    public void updateConfig(Activity ctx,String key,FloatViewConfig floatViewConfig) {

            // If a view exists for the key, it only receives the new config. Otherwise a
            // VipFloatBallView is created and stored under KEY_VIP_FLOAT. Either way, every view
            // is then shown.
            IFloatView iFloatView = floatViews.get(key);
            if (iFloatView!=null){
                iFloatView.updateConfig(floatViewConfig);
            }else{//尚未初始化
                iFloatView = new VipFloatBallView(ctx,floatViewConfig);
                floatViews.put(FlyingBall.KEY_VIP_FLOAT,iFloatView);

            }

        displayFull(ctx);

    }

    public void displayFull(Activity ctx){

        for(String s:floatViews.keySet()){
            IFloatView iFloatView = floatViews.get(s);
            iFloatView.displayFull(ctx);
        }


    }


    public void disappear(){
        for(String s:floatViews.keySet()) {
            IFloatView iFloatView = floatViews.get(s);
            iFloatView.disappear();
        }
    }

    public void destroy(){
        for(String s:floatViews.keySet()) {
            IFloatView iFloatView = floatViews.get(s);
            iFloatView.recycle();
        }
    }

    /**
     * 显示新消息小红点
     */
    public void displayRedDot(boolean display,boolean shine){
        for(String s:floatViews.keySet()) {
            IFloatView iFloatView = floatViews.get(s);
            // Only gif-backed views have a red dot, so png and VIP views are skipped.
            if(iFloatView instanceof FlyingBallViewWithGif){
                ((FlyingBallViewWithGif) iFloatView).displayRedDot(display,shine);
            }
        }

    }


    public class FlyingBallServiceBinder extends Binder {
        /**
         * Hands the binding client this service object directly.
         */
        FloatBallService getService() {
            return FloatBallService.this;
        }
    }
}
