/*
 * Process-wide singleton that loads the ad modules named in the manifest meta-data entry
 * module_ad_name and forwards each lifecycle and show call to them in load order. init must run
 * first: it rebuilds the module list, which the other methods only iterate. A separate upload
 * listener lets module code pass key/value log data back to the host through setMapData.
 */
package com.valtato.monitor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class AdMonitorManage {
    private static final String TAG = "motitor_sdk";
    /**
     * Prefix for module names that begin with a dot, so ".AdTakuad" resolves to
     * com.valtato.monitor.sdk.AdTakuad.
     */
    private static final String DEFAULT_PKG_NAME = "com.valtato.monitor.sdk";
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AdMonitorManage instance = null;

    private final String VERSION = "1.0.3";
    private String account = null;
    /**
     * Plain ArrayList with no synchronization, filled by init and read by every forwarding method.
     */
    private ArrayList<AdMonitorListener> listenerArrayList = new ArrayList<>();
    private AdMonitorManage() {

    }

    public static AdMonitorManage getInstance() {
        if (instance == null){
            synchronized (AdMonitorManage.class){
                if (instance == null) {
                    instance = new AdMonitorManage();
                }
            }
        }
        return instance;
    }

    public interface uploadMonitorLogListener{
        void uploadData(Map<String,String> mapData);
    }
    /**
     * Only one upload listener is held; a second addMonitorListener call replaces the first.
     */
    private uploadMonitorLogListener monitorLogListener;
    public void addMonitorListener(uploadMonitorLogListener monitorLogListener){
        this.monitorLogListener  = monitorLogListener;
    }

    /**
     * Data is dropped without notice while no upload listener is set.
     */
    public void setMapData(Map<String,String> data){
        if (monitorLogListener != null) {
            monitorLogListener.uploadData(data);
        }
    }




    /**
     * 调用sdk的入口函数，按 meta-data 中 module_ad_name 加载各广告模块
     *
     * @param application
     */
    public void init(Application application) {
        // Clearing first makes a repeated init replace the module list instead of adding the same
        // modules twice.
        listenerArrayList.clear();

        String module_ad_name = null;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            module_ad_name = info.metaData.getString("module_ad_name");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without the meta-data entry no module is loaded, and every forwarding method then does
        // nothing.
        if (TextUtils.isEmpty(module_ad_name)){
            return;
        }
        // Example: ".AdTakuad,,com.x.Other" splits into three parts; the empty middle one is
        // skipped and each other name becomes one module, kept in list order.
        String[] adNames = module_ad_name.split(",");
        for (String name: adNames){
            if (!TextUtils.isEmpty(name)){
                Log.d(TAG, "add a monitor listener:" + name);
                AdMonitorListener monitorListener = newListenerInstance(name);
                if (monitorListener != null){
                    listenerArrayList.add(monitorListener);
                }
            }
        }

        // Every module receives init with the same Application before any forwarding method can
        // reach it.
        for (AdMonitorListener m: listenerArrayList){
            Log.d(TAG, "load class:" + m.getClass());
            m.init(application);
        }
    }

    /**
     * app 启动广告初始化
     * @param context
     */
    public void onLaunchApp(Context context) {
        for (AdMonitorListener m: listenerArrayList){
            m.onLaunchApp(context);
        }
    }

    /**
     * 显示插屏广告
     * @param context
     */
    public void showInter(Context context,AdMonitorListener.AdCallback adCallback) {
        // Each module receives the same callback, so with several modules loaded the caller can
        // get several results for one request.
        for (AdMonitorListener m: listenerArrayList){
            m.showInter(context,adCallback);
        }
    }

    /**
     * 显示激励视频
     * @param context
     */
    public void showRewarded(Context context,AdMonitorListener.AdCallback adCallback,String model, String user_id, String user_custom_data) {
        for (AdMonitorListener m: listenerArrayList){
            m.showRewarded(context,adCallback,model,user_id,user_custom_data);
        }
    }

    /**
     * 显示开屏
     * @param context
     */
    public void showSplash(Context context,AdMonitorListener.AdCallback adCallback) {
        for (AdMonitorListener m: listenerArrayList){
            m.showSplash(context,adCallback);
        }
    }

    /**
     * 显示banner
     * @param context
     */
    public void showBanner(Context context,AdMonitorListener.AdCallback adCallback) {
        for (AdMonitorListener m: listenerArrayList){
            m.showBanner(context,adCallback);
        }
    }

    /**
     * 显示信息流
     * @param context
     */
    public void showNative(Context context,AdMonitorListener.AdCallback adCallback) {
        for (AdMonitorListener m: listenerArrayList){
            m.showNative(context,adCallback);
        }
    }

    /**
     * 根据类名称创建new Object 对象
     * @param className
     * @return
     */
    private AdMonitorListener newListenerInstance(String className) {
        if(className == null || TextUtils.isEmpty(className)) {
            return null;
        }
        if(className.startsWith(".")) {
            className = DEFAULT_PKG_NAME + className;
        }
        AdMonitorListener listener = null;
        // Any lookup or construction failure leaves listener null, which init treats as a name to
        // skip; Class.newInstance needs an accessible no-argument constructor.
        try {
            Class<?> clazz = Class.forName(className);
            listener = (AdMonitorListener) clazz.newInstance();
        } catch (ClassNotFoundException cnfE) {
        } catch (InstantiationException ie) {
        } catch (IllegalAccessException iae) {
        }
        return listener;
    }

}
