/*
 * Reads OAID, VAID and AAID from an identifier SDK reached by reflection through a given
 * ClassLoader, and forwards them to a MiitHelperManager.AppIdsUpdater. The constructor logs the
 * class files it can find for one package, then checks that the SDK class loads. getDeviceIds
 * instantiates the SDK and calls InitSdk with a dynamic proxy of its listener interface. The
 * proxy's OnSupport hands the supplier to getOaidFromObject, which reports the ids. A failed check
 * or a 1008615 result from directCall is reported as onIdsAvalid(false, null, null, null).
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class MiitHelperProxy2_2_0 {
    public static String TAG = MiitHelperProxy2_2_0.class.getName();
    String listenerClsStr = "com.dqoaid.IIdentifierListenerAAA";
    String mdidSdkStr = "com.dqoaid.OaidUtil";
    /**
     * May be null; each report checks it first.
     */
    private MiitHelperManager.AppIdsUpdater _listener;
    /**
     * Cleared only in the constructor when the SDK class is missing, which makes getDeviceIds fail
     * at once.
     */
    private boolean canLoadOaid = true;
    /**
     * Resolves the SDK classes and defines the proxy class, so the proxy implements the interface
     * InitSdk was declared with.
     */
    private ClassLoader classLoader;

    public MiitHelperProxy2_2_0(MiitHelperManager.AppIdsUpdater listener, ClassLoader classLoader) {
        this.classLoader = classLoader;
        _listener = listener;

        // 列出 com.bun.miitmdid.core 包下的类
        try {
            // The listing only feeds the log. getClasses catches its own exceptions, so it never
            // affects canLoadOaid.
            List<String> classNames = getClasses("com.bun.miitmdid.core");
            for (String className : classNames) {
                Log.e(TAG, "MiitHelperProxy2_2_0: " + className);
            }
            // Loading with initialization runs the SDK's static initializer. Only a missing class
            // disables the lookup.
            Class.forName(mdidSdkStr, true, MiitHelperProxy2_2_0.this.classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            canLoadOaid = false;
        }
    }

    /**
     * Turns the package name into a resource path through the thread's context class loader, not
     * the supplied one. It then lists that directory on the file system and strips the six
     * characters of ".class", so "OaidUtil.class" becomes "OaidUtil". Subdirectories are not
     * searched.
     */
    public static List<String> getClasses(String packageName) {
        List<String> classNames = new ArrayList<String>();
        String path = packageName.replace('.', '/');
        try {
            URL url = Thread.currentThread().getContextClassLoader().getResource(path);
            File root = new File(url.toURI());
            if (root.exists()) {
                for (File file : root.listFiles()) {
                    if (file.getName().endsWith(".class")) {
                        classNames.add(file.getName().substring(0, file.getName().length() - 6));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classNames;
    }

    /**
     * Starts one request. The updater receives either an immediate failure or the ids when the SDK
     * calls OnSupport.
     */
    public void getDeviceIds(Context context) {
        if (!canLoadOaid) {
            if (_listener != null)
                _listener.onIdsAvalid(false, null, null, null);
            return;
        }


        long start, end;

        start = System.currentTimeMillis();

        // Only 1008615 is treated as failure. Any other InitSdk code leaves the outcome to
        // OnSupport.
        int ret = directCall(context);
        // 1008615: the listener, a method or the SDK init failed, so no OnSupport will come.
        if (ret == 1008615 && _listener != null)
            _listener.onIdsAvalid(false, null, null, null);

        end = System.currentTimeMillis();
        Log.d(TAG, "return value: " + String.valueOf(ret));
    }

    /**
     * Returns InitSdk's own code, or 1008615 when a class, constructor or method is unavailable or
     * a reflective call throws.
     */
    private int directCall(Context context) {
        //反射
        Class<?> listenerCls = null;
        try {
            // A failure is only printed. The null then skips the block below, so the result is
            // 1008615.
            listenerCls = Class.forName(listenerClsStr, true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Class<?> sdkCls = null;
        try {
            sdkCls = Class.forName(mdidSdkStr, true, classLoader);
            // If either class is null nothing is invoked and the method falls through to 1008615.
            if (sdkCls != null && listenerCls != null) {
                Object oaidObject = sdkCls.getConstructor().newInstance();
                //获取方法
                Method initSdkMethod = sdkCls.getDeclaredMethod("InitSdk", new Class[]{Context.class, boolean.class, listenerCls});
                Object listenerObj = createIdentifierListener(classLoader, context);

                if (listenerObj == null) {
                    logd(true, "not found IdentifierListener " + "InitSdk" + " function");
                    return 1008615;
                }

                //执行初始化SDK；
                int retvalue = (int) initSdkMethod.invoke(oaidObject, new Object[]{context, true, listenerObj});
                logd(true, "call and retvalue:" + retvalue);

                return retvalue;
            }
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

        // The handler keeps a reference to _listener, so all of its reports go to this instance's
        // updater.
        return Proxy.newProxyInstance(cloader, new Class[]{listenerCls}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Log.d(TAG, "get This name :" + method.getName());
                if ("OnSupport".equals(method.getName())) {
                    for (Object arg : args) {
                        Log.d(TAG, "arg name :" + (arg == null ? null : arg.getClass().getName()));
                        // The Boolean flag argument is skipped, a null supplier reports failure,
                        // and any other argument is treated as the id supplier.
                        if (arg == null) {
                            if (_listener != null)
                                _listener.onIdsAvalid(false, null, null, null);
                        } else if (!"java.lang.Boolean".equals(arg.getClass().getName())) {
                            getOaidFromObject(arg);
                        }
                    }
                    // OnSupport is treated as void; null is what the SDK gets back.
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
     * Invokes getOAID, getVAID and getAAID, which must be declared on the supplier's runtime
     * class. Each result is converted with toString, and success is reported only after all three
     * are read.
     */
    private void getOaidFromObject(Object idSupplier) {
        try {
            Class<?> supplierCls = idSupplier.getClass();
            Log.d(TAG, "name:" + supplierCls.getName());

            Method method = supplierCls.getDeclaredMethod("getOAID");
            String oaid = method.invoke(idSupplier).toString();
            Log.d(TAG, "oaid:" + oaid);

            method = supplierCls.getDeclaredMethod("getVAID");
            String vaid = method.invoke(idSupplier).toString();
            Log.d(TAG, "vaid:" + vaid);

            method = supplierCls.getDeclaredMethod("getAAID");
            String aaid = method.invoke(idSupplier).toString();
            Log.d(TAG, "aaid:" + aaid);

            if (_listener != null)
                _listener.onIdsAvalid(true, oaid, vaid, aaid);

        } catch (NoSuchMethodException e) {
            // After any of these exceptions the trace is printed and the updater hears nothing
            // from this method.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the debug log under TAG only when debugLog is true; this class always passes true.
     */
    public static void logd(boolean debugLog, String s) {
        if (debugLog)
            Log.d(TAG, s);
    }
}
