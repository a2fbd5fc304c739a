/*
 * Obtains oaid, vaid and aaid from the OaidUtil SDK by reflection, loading classes through a
 * caller-supplied ClassLoader. The constructor checks that the SDK class loads. getDeviceIds then
 * calls directCall, which builds a dynamic proxy for the SDK's listener interface and passes it to
 * InitSdk. The ids reach the AppIdsUpdater later, when the SDK calls OnSupport on the proxy and
 * getOaidFromObject reads them from the supplier object. A failed InitSdk call is reported at once
 * as unsupported.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 通过反射调用 InitSdk，并以动态代理实现的监听回调取得 oaid、vaid、aaid
 */

class MiitHelperProxy1 {

    private MiitHelperManager.AppIdsUpdater _listener;
    /**
     * The constructor clears this when the SDK class cannot be loaded. getDeviceIds then reports
     * unsupported without touching the SDK.
     */
    private boolean canLoadOaid = true;
    private ClassLoader classLoader;

    public MiitHelperProxy1(MiitHelperManager.AppIdsUpdater listener, ClassLoader classLoader) {
        this.classLoader = classLoader;
        this._listener = listener;
        try {
            // Field initializers run before this body, so mdidSdkStr is already set here. Passing
            // true initializes the class, running its static initializer.
            Class.forName(mdidSdkStr, true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            canLoadOaid = false;
        }
    }

    /**
     * Both names are resolved through classLoader, not through this class's own loader.
     */
    String listenerClsStr = "com.bun.miitmdid.core.IIdentifierListener";
    String mdidSdkStr = "com.dqoaid.OaidUtil";

    public static String TAG = MiitHelperProxy1.class.getName();

    public void getDeviceIds(Context cxt) {
        int retId = 0;
        try {
            if (!this.canLoadOaid) {
                if (_listener != null) {
                    _listener.onIdsAvalid(false, null, null, null);
                }
                return;
            }
            long startTick = System.currentTimeMillis();


            // Ids arrive later through the listener proxy. 1008615 (a failure here) is reported
            // to the listener as unsupported.
            retId = directCall(cxt);
            // Any other return value, whether success or an SDK error code, is only logged. The
            // listener then depends entirely on the OnSupport callback.
            if (retId == 1008615 && _listener != null) {
                _listener.onIdsAvalid(false, null, null, null);
            }

            long elapsed = System.currentTimeMillis() - startTick;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "return value: " + String.valueOf(retId));
    }


    private int directCall(Context cxt) {
        // This value is returned for every failure in this method. That includes exceptions thrown
        // by InitSdk itself, which arrive wrapped in InvocationTargetException and are caught
        // below.
        int errCode = 1008615;
        try {
            Class<?> idListenerClz = Class.forName(listenerClsStr, true, classLoader);

            Class<?> mdidSdkClz = Class.forName(mdidSdkStr, true, classLoader);
            if (mdidSdkClz == null || idListenerClz == null) {
                return errCode;
            }
            Constructor con = mdidSdkClz.getConstructor();
            if (con == null) {
                logd(true, "not found MdidSdk Constructor");
                return errCode;
            }
            Object mdidSdk = con.newInstance();
            if (mdidSdk == null) {
                logd(true, "Create MdidSdk Instance failed");
                return errCode;
            }
            // getDeclaredMethod finds InitSdk only if the SDK class itself declares it with
            // exactly the parameters (Context, listener interface); an inherited method would not
            // be found.
            Method initSdk = mdidSdkClz.getDeclaredMethod("InitSdk", Context.class, idListenerClz);
            if (initSdk == null) {
                logd(true, "not found MdidSdk " + "InitSdk" + " function");
                return errCode;
            }
            Object idlistener = createIdentifierListener(this.classLoader, cxt);

            if (idlistener == null) {
                logd(true, "not found IdentifierListener " + "InitSdk" + " function");
                return errCode;
            }

            // InitSdk must return an Integer; its unboxed value is what getDeviceIds compares
            // against the failure code.
            int retvalue = ((Integer) initSdk.invoke(mdidSdk, cxt, idlistener)).intValue();
            logd(true, "call and retvalue:" + retvalue);
            return retvalue;
        } catch (Exception e) {
            Log.e(TAG, "DirectCall: " + e);
            e.printStackTrace();
        }
        return errCode;
    }

    private Object createIdentifierListener(ClassLoader classLoader, Context context) {
        Class<?> idListenerClz = null;

        try {
            idListenerClz = Class.forName(listenerClsStr, true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (idListenerClz == null) return null;

        // Only OnSupport is handled. Each non-null argument that is not a Boolean is treated as
        // the id supplier; a null supplier reports failure.
        InvocationHandler invocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Log.d(TAG, "get This name :" + method.getName());
                if ("OnSupport".equals(method.getName())) {
                    // For example, OnSupport(true, supplier) skips the Boolean and reads ids from
                    // supplier, while OnSupport(false, null) skips the Boolean and reports
                    // unsupported once for the null.
                    for (Object obj : args) {

                        Log.d(TAG, "arg name :" + obj);
                        if (obj != null) {
                            if (!"java.lang.Boolean".equals(obj.getClass().getName())) {
                                getOaidFromObject(obj);
                            }
                        } else if (_listener != null) {
                            _listener.onIdsAvalid(false, null, null, null);
                        }
                    }
                    return null;
                } else {
                    // Object's methods: equals compares references, hashCode and toString are the
                    // handler's own. Invoking them on the proxy would come back here forever.
                    return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(this, args);
                }
            }
        };

        // The proxy is defined in classLoader, which must be able to see the listener interface.
        return Proxy.newProxyInstance(classLoader, new Class[]{idListenerClz}, invocationHandler);
    }

    private void getOaidFromObject(Object obj) {
        try {
            Class<?> supplierCls = obj.getClass();
            Log.d(TAG, "name:" + supplierCls.getName());
            // Each getter is looked up with getDeclaredMethod, so it must be declared on the
            // supplier's own runtime class, not inherited.
            Method oaidMethod = supplierCls.getDeclaredMethod("getOAID");
            String oaid = oaidMethod.invoke(obj).toString();
            Log.d(TAG, "oaid:" + oaid);

            Method vaidMethod = supplierCls.getDeclaredMethod("getVAID");
            String vaid = vaidMethod.invoke(obj).toString();
            Log.d(TAG, "vaid:" + vaid);

            Method aaidMethod = supplierCls.getDeclaredMethod("getAAID");
            String aaid = aaidMethod.invoke(obj).toString();
            Log.d(TAG, "aaid:" + aaid);


            // shutDown is called after all three ids are read and before the listener is told.
            Method shutDown = supplierCls.getDeclaredMethod("shutDown");
            shutDown.invoke(obj);
            if (_listener != null) {
                _listener.onIdsAvalid(true, oaid, vaid, aaid);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs msg at debug level only when cond is true.
     */
    public static void logd(boolean cond, String msg) {
        if (cond) {
            Log.d(TAG, msg);
        }
    }
}
