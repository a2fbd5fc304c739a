/*
 * Tracks the connection type and notifies subscribers when it changes. init records the current
 * type and registers a connectivity receiver on the Application. Each broadcast recomputes the
 * type with getNetType and, only on a change, post calls every registered observer's @NetSubscribe
 * methods whose netType is AUTO or the new type. Observers are held strongly in a map until
 * unRegisterObserver is called, and their methods are found once, at registration.
 */
package fusion.mj.communal.net.check;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import fusion.mj.communal.utils.various.FLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络变化监听：收到连接变化广播后，在主线程调用已注册对象中标注了 @NetSubscribe 的方法
 */
public class NetWorkManager {

    private static final NetWorkManager instance = new NetWorkManager();

    private Application application;
    /**
     * Last type seen. init sets it, so a broadcast that reports the type already known at init
     * notifies no one.
     */
    private NetType netType = NetType.NONE;
    private final Map<Object, List<Method>> observers = new HashMap<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            NetType type = getNetType(context);
            // 只在网络类型改变时通知
            if (type != netType) {
                netType = type;
                FLogger.d("f_sdk", "网络变化: " + type);
                post(type);
            }
        }
    };

    private NetWorkManager() {
    }

    public static NetWorkManager getDefault() {
        return instance;
    }

    public void init(Application app) {
        // A null Application, or the one already registered, is ignored, so calling init twice
        // with the same app keeps a single receiver.
        if (app == null || app == application) {
            return;
        }
        application = app;
        netType = getNetType(app);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    public void registerObserver(Object observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            // An observer already registered keeps its first method list, and the map keys compare
            // with equals and hashCode.
            if (!observers.containsKey(observer)) {
                observers.put(observer, findSubscribeMethods(observer));
            }
        }
    }

    public void unRegisterObserver(Object observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    private List<Method> findSubscribeMethods(Object observer) {
        List<Method> methods = new ArrayList<>();
        // getMethods lists only public methods, inherited ones included, so an annotated private
        // or protected method is never called.
        for (Method method : observer.getClass().getMethods()) {
            NetSubscribe subscribe = method.getAnnotation(NetSubscribe.class);
            if (subscribe == null) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            // Annotated methods with any other parameter list are skipped without notice.
            if (params.length == 1 && params[0] == NetType.class) {
                methods.add(method);
            }
        }
        return methods;
    }

    private void post(NetType type) {
        Map<Object, List<Method>> copy;
        synchronized (observers) {
            // Iterates over a copy, so callbacks may register or unregister observers without
            // breaking the loop.
            copy = new HashMap<>(observers);
        }
        for (Map.Entry<Object, List<Method>> entry : copy.entrySet()) {
            for (Method method : entry.getValue()) {
                NetType want = method.getAnnotation(NetSubscribe.class).netType();
                if (want == NetType.AUTO || want == type) {
                    try {
                        // Runs on the thread that delivered the broadcast; since registerReceiver
                        // was given no handler, that is the main thread.
                        method.invoke(entry.getKey(), type);
                    } catch (Exception e) {
                        // A failing observer is logged, and the remaining ones are still called.
                        FLogger.e("f_sdk", "网络变化回调失败: " + e);
                    }
                }
            }
        }
    }

    /**
     * 无连接为 NONE，移动网络为 MOBILE，其他已连接的网络（wifi、有线）为 WIFI
     */
    private static NetType getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting is not connected yet, so it counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetType.MOBILE;
        }
        return NetType.WIFI;
    }
}
