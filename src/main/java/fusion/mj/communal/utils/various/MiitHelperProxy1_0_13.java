/*
 * Fetches the device's OAID, VAID and AAID from an identifier SDK that is reached only by
 * reflection through a supplied ClassLoader, and passes them to a MiitHelperManager.AppIdsUpdater.
 * The constructor probes for the SDK class once. getDeviceIds then builds a dynamic proxy for the
 * SDK's listener interface and hands it to the SDK's InitSdk. When the SDK calls OnSupport on that
 * proxy, the supplier argument is read by reflection and the ids go to the updater. A failed probe
 * or a 1008615 result from directCall is reported as onIdsAvalid(false, null, null, null).
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class MiitHelperProxy1_0_13 {
    public static String TAG = MiitHelperProxy1_0_13.class.getName();
    String listenerClsStr = "com.dqoaid.IIdentifierListenerAAA";
    String mdidSdkStr = "com.dqoaid.OaidUtil";
    /**
     * Receives all results. Each report is guarded by a null check, so a null updater simply
     * discards them.
     */
    private MiitHelperManager.AppIdsUpdater _listener;
    /**
     * Only the constructor sets this to false, when the SDK class is missing. getDeviceIds then
     * reports failure without attempting any reflection.
     */
    private boolean canLoadOaid = true;
    /**
     * Resolves both class names and is the defining loader of the listener proxy, so the proxy
     * implements the same interface type that InitSdk expects.
     */
    private ClassLoader classLoader;

    public MiitHelperProxy1_0_13(MiitHelperManager.AppIdsUpdater listener, ClassLoader classLoader) {
        this.classLoader = classLoader;
        _listener = listener;

        try {
            // Passing true for initialization runs the SDK class's static initializer here. Only
            // ClassNotFoundException is caught, so other loading errors propagate out of the
            // constructor.
            Class.forName(mdidSdkStr, true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            canLoadOaid = false;
        }
    }

    /**
     * Starts one id request. The result reaches the updater either right away as a failure or from
     * the proxy's OnSupport whenever the SDK calls it.
     */
    public void getDeviceIds(Context context) {
        if (!canLoadOaid) {
            if (_listener != null)
                _listener.onIdsAvalid(false, null, null, null);
            return;
        }


        long start, end;

        start = System.currentTimeMillis();

        // Only 1008615 counts as failure here. Any other code returned by InitSdk leaves the
        // outcome to OnSupport.
        int ret = directCall(context);
        // 1008615: the listener, a method or the SDK init failed, so no OnSupport will come.
        if (ret == 1008615 && _listener != null)
            _listener.onIdsAvalid(false, null, null, null);

        end = System.currentTimeMillis();
        Log.d(TAG, "return value: " + String.valueOf(ret));
    }

    /**
     * Resolves the listener interface and the SDK class, builds the SDK through its boolean
     * constructor with true, and calls InitSdk(Context, listener) with a fresh proxy.
     */
    private int directCall(Context context) {
        //反射
        Class<?> listenerCls = null;
        try {
            // A missing interface is only printed here. listenerCls stays null, and the check
            // below turns that into 1008615.
            listenerCls = Class.forName(listenerClsStr, true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Class<?> sdkCls = null;
        try {
            sdkCls = Class.forName(mdidSdkStr, true, classLoader);
            if (sdkCls == null || listenerCls == null) {
                // Every failure path returns 1008615, and getDeviceIds reports it to the listener
                // as unsupported.
                return 1008615;
            }

            Constructor mdidConstructor = sdkCls.getConstructor(new Class[]{boolean.class});
            if (mdidConstructor == null) {
                logd(true, "not found MdidSdk Constructor");
                return 1008615;
            }


            Object mdidObject = mdidConstructor.newInstance(true);
            if (mdidObject == null) {
                logd(true, "Create MdidSdk Instance failed");
                return 1008615;
            }

            // getDeclaredMethod finds InitSdk only if it is declared on the SDK class itself with
            // exactly these parameter types, Context then the listener interface.
            Method initSdkMethod = sdkCls.getDeclaredMethod("InitSdk", new Class[]{Context.class, listenerCls});
            if (initSdkMethod == null) {
                logd(true, "not found MdidSdk " + "InitSdk" + " function");
                return 1008615;
            }

            // A new proxy is built on each call; it resolves the interface again through the same
            // loader.
            Object listenerObj = createIdentifierListener(classLoader, context);

            if (listenerObj == null) {
                logd(true, "not found IdentifierListener " + "InitSdk" + " function");
                return 1008615;
            }

            // invoke returns the boxed int, which the cast unboxes. An exception thrown inside
            // InitSdk arrives as InvocationTargetException and ends in 1008615 below.
            int retvalue = (int) initSdkMethod.invoke(mdidObject, new Object[]{context, listenerObj});

            logd(true, "call and retvalue:" + retvalue);

            return retvalue;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 1008615;
    }

    private Object createIdentifierListener(final ClassLoader cloader, final Context context) {
        Class<?> listenerCls = null;
        try {
            listenerCls = Class.forName(listenerClsStr, true, cloader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (listenerCls == null)
            return null;

        // The proxy captures _listener, so its reports go to this instance's updater.
        return Proxy.newProxyInstance(cloader, new Class[]{listenerCls}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Log.d(TAG, "get This name :" + method.getName());
                if ("OnSupport".equals(method.getName())) {
                    for (Object arg : args) {
                        Log.d(TAG, "arg name :" + (arg == null ? null : arg.getClass().getName()));
                        // OnSupport passes a Boolean flag alongside the supplier. A null supplier
                        // reports failure; every other argument that is not a Boolean is read as
                        // an id supplier.
                        if (arg == null) {
                            if (_listener != null)
                                _listener.onIdsAvalid(false, null, null, null);
                        } else if (!"java.lang.Boolean".equals(arg.getClass().getName())) {
                            getOaidFromObject(arg);
                        }
                    }
                    // OnSupport is treated as void, so null goes back to the SDK.
                    return null;
                } else {
                    // Object's methods: equals compares references, hashCode and toString are the
                    // handler's own. Invoking them on the proxy would come back here forever.
                    return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(this, args);
                }
            }
        });
    }

    /**
     * Calls getOAID, getVAID and getAAID on the supplier and turns each result into text with
     * toString. It then calls shutDown, and only after that reports success.
     */
    private void getOaidFromObject(Object idSupplier) {
        try {
            Class<?> supplierCls = idSupplier.getClass();
            Log.d(TAG, "name:" + supplierCls.getName());

            // getDeclaredMethod sees only methods declared on the supplier's concrete runtime
            // class, not inherited ones.
            Method method = supplierCls.getDeclaredMethod("getOAID");
            String oaid = method.invoke(idSupplier).toString();
            Log.d(TAG, "oaid:" + oaid);

            method = supplierCls.getDeclaredMethod("getVAID");
            String vaid = method.invoke(idSupplier).toString();
            Log.d(TAG, "vaid:" + vaid);

            method = supplierCls.getDeclaredMethod("getAAID");
            String aaid = method.invoke(idSupplier).toString();
            Log.d(TAG, "aaid:" + aaid);

            // shutDown runs after all three ids are copied into local strings, so the updater gets
            // values taken before the supplier is shut down.
            method = supplierCls.getDeclaredMethod("shutDown");
            method.invoke(idSupplier);

            if (_listener != null)
                _listener.onIdsAvalid(true, oaid, vaid, aaid);

        } catch (NoSuchMethodException e) {
            // On any of these exceptions the stack trace is printed and the updater is not called
            // from here.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs under TAG only when debugLog is true; every call in this class passes true.
     */
    public static void logd(boolean debugLog, String s) {
        if (debugLog)
            Log.d(TAG, s);
    }
}
