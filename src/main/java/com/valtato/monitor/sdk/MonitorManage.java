/*
 * Turns game and SDK events into flat string maps and hands each one to the single listener set
 * with addMonitorListener. Each collect or lifecycle method builds its map through event, which
 * stores the event name under "event" and the arguments as string pairs. setMapData then passes
 * the map on, or drops it when no listener is set, so events sent before a listener is added are
 * never kept.
 */
package com.valtato.monitor.sdk;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton data monitor: each collect or lifecycle call hands a map of its event name and arguments
 * to the upload listener (the splash screen wires it to the monitor log upload).
 */
public class MonitorManage {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MonitorManage instance = null;

    private MonitorManage() {

    }

    /**
     * The first call creates the instance, and calls after that return the same one.
     */
    public static MonitorManage getInstance() {
        if (instance == null){
            synchronized (MonitorManage.class){
                instance = new MonitorManage();
            }
        }
        return instance;
    }

    /**
     * Receives every event map; a new map is built for each event.
     */
    public interface uploadMonitorLogListener{
        void uploadData(Map<String,String> mapData);
    }
    /**
     * Only one upload listener is kept, so a second addMonitorListener replaces the first.
     * setMapData drops data while none is set.
     */
    private uploadMonitorLogListener monitorLogListener;
    public void addMonitorListener(uploadMonitorLogListener monitorLogListener){
        this.monitorLogListener  = monitorLogListener;
    }

    /**
     * Public, so callers can also push a map of their own straight to the listener.
     */
    public void setMapData(Map<String,String> data){
        if (monitorLogListener != null) {
            monitorLogListener.uploadData(data);
        }
    }

    /** event name, then argument name and value pairs */
    private void event(String name, Object... args) {
        // A fresh map for each event, so the listener may keep it.
        Map<String, String> data = new HashMap<>();
        data.put("event", name);
        // Reads the arguments two at a time. An odd last argument is ignored, and a null name or
        // value becomes the text "null". For event("login", "type", "phone", "user_id", "42") the
        // map holds event=login, type=phone and user_id=42.
        for (int i = 0; i + 1 < args.length; i += 2) {
            data.put(String.valueOf(args[i]), String.valueOf(args[i + 1]));
        }
        setMapData(data);
    }

    public void collectInit(Application application, String channelName, String channelVersion, String planId, boolean adOpen) {
        // The Application parameter is not put in the map, and the boolean is stored as "true" or
        // "false".
        event("init", "channel_name", channelName, "channel_version", channelVersion, "plan_id", planId, "ad_open", adOpen);
    }

    public void onLaunchApp(Context context) {
        // The Context parameters of the lifecycle events are never read.
        event("launch_app");
    }

    public void onResume(Context context) {
        event("resume");
    }

    public void onPause(Context context) {
        event("pause");
    }

    public void onExit(Context context) {
        event("exit");
    }

    public void collectRegister(String type, String userId) {
        event("register", "type", type, "user_id", userId);
    }

    public void collectLogin(String type, String userId) {
        event("login", "type", type, "user_id", userId);
    }

    public void collectLevel(Context context, int dataType, String roleId, String roleName, String serverId, String serverName, int roleLevel, long roleCreateTime) {
        // Numbers go through String.valueOf, so role_level 30 becomes "30" and role_create_time
        // keeps every digit.
        event("role", "data_type", dataType, "role_id", roleId, "role_name", roleName, "server_id", serverId,
                "server_name", serverName, "role_level", roleLevel, "role_create_time", roleCreateTime);
    }

    public void collectOrderId(Context context, String orderId, String payType, String currency, float amount) {
        event("order", "order_id", orderId, "pay_type", payType, "currency", currency, "amount", amount);
    }

    public void collectPay(Context context, String productDesc, String productName, String productId, int count, String orderId,
                           String payType, String currency, float amount, boolean success) {
        // amount is a float, so 6 becomes "6.0", and success is stored as "true" or "false".
        event("pay", "product_desc", productDesc, "product_name", productName, "product_id", productId, "count", count,
                "order_id", orderId, "pay_type", payType, "currency", currency, "amount", amount, "success", success);
    }
}
