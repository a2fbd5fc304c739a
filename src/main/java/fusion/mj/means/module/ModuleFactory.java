/*
 * Finds the channel integration class and creates one instance of it per process. getChannelModule
 * first fills supportedModules, either from a manifest meta-data entry or, failing that, by
 * scanning the app's dex. loadModule then builds the class stored under
 * CommonInterface.MODULE_TYPE by reflection, and the result is cached in channelModule. A null
 * result is not cached, so a failed lookup or construction is tried again on every later call.
 */
package fusion.mj.means.module;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexFile;

import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ModuleFactory {
    private static volatile ModuleFactory instance;
    /**
     * Maps a type code to a fully qualified class name; loadModuleInfo only ever puts
     * CommonInterface.MODULE_TYPE here.
     */
    private Map<Integer, String> supportedModules = new HashMap<>();
    CommonInterface channelModule;


    private ModuleFactory() {
    }

    public static ModuleFactory getInstance() {
        if (instance == null) {
            synchronized (ModuleFactory.class) {
                if (instance == null) {
                    instance = new ModuleFactory();
                }
            }
        }
        return instance;
    }


    private boolean isSupportModule(int typeCode) {
        return supportedModules.containsKey(typeCode);
    }

    private String getModuleName(int typeCode) {
        if (supportedModules.containsKey(typeCode)) {
            return supportedModules.get(typeCode);
        }
        return null;
    }

    /**
     * Returns null when the code is not registered, the name is empty, or any reflective step
     * throws. The declared constructor must take no arguments and is made accessible, so private
     * constructors work. The result must implement IModule because setModuleName is called on it.
     */
    private <T extends IModule> Object loadModule(int typeCode) {
        T t = null;
        try {
            if (!isSupportModule(typeCode)) {

                FLogger.e("f_sdk", "The config of the naf is not support module typeCode:" + typeCode);
                return null;
            }
            String className = getModuleName(typeCode);
            if (TextUtils.isEmpty(className)) {
                FLogger.e("f_sdk", "the module type is exist ,but the name is not find in list");
                return null;
            }
            Class<?> clz = Class.forName(className);
            Constructor<?> con = clz.getDeclaredConstructor();
            con.setAccessible(true);
            t = (T) con.newInstance();
            t.setModuleName(className);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return t;
    }

    public CommonInterface getChannelModule(Context context) {


        // Lookup runs only while the map is empty, so a scan that found nothing is repeated on
        // each call until a name is found.
        if (supportedModules.isEmpty()) {
            loadModuleInfo(context);
        }
        if (channelModule == null) {
            // The loaded class must also implement CommonInterface, otherwise this cast throws to
            // the caller.
            channelModule = (CommonInterface) getInstance().loadModule(CommonInterface.MODULE_TYPE);
        }
        return channelModule;
    }

    private void loadModuleInfo(Context context) {
        // The meta-data key is built from getKey(); for FusionCommonSdk that gives "fusion", so
        // the entry read is "fusion_userimp".
        String className = ManifestUtil.getMetaString(context, String.format(Locale.CHINA, "%s_userimp", FusionCommonSdk.getKey()));
        if (TextUtils.isEmpty(className)) {
            className = getAllClassName(context);
        }
        if (!TextUtils.isEmpty(className)) {
            supportedModules.put(CommonInterface.MODULE_TYPE, className);
            FLogger.d("f_sdk", "Cur Supported Module type: " + CommonInterface.MODULE_TYPE + ", name:" + className);
        } else
            FLogger.w("f_sdk", "meta userimp has not declare in manifest ? ");
    }

    /**
     * Scans the app's dex for a channel class extending PolymerChannelSdk.
     */
    private String getAllClassName(Context context) {
        List<String> classNames = new ArrayList<>();
        try {
            DexFile df = new DexFile(context.getPackageCodePath());
            for (Enumeration<String> iter = df.entries(); iter.hasMoreElements(); ) {
                String className = iter.nextElement();
                // Keeps top-level classes whose names contain one of three channel package
                // fragments, and drops names with $ (nested classes) and BuildConfig. Matching is
                // by substring, so a fragment may appear anywhere in the name.
                if ((className.contains("fusion.sdk.channel.") || className.contains("naf.sdk.channel.") || className.contains("com.bqiyou.sdk.channel.")) && !className.contains("$") && !className.contains("BuildConfig")) {
                    classNames.add(className);
                }
            }
            df.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : classNames) {
            try {
                Class<?> channelClass = Class.forName(name);
                Class<?> clzSuper = channelClass.getSuperclass();
                // Only the direct superclass is checked, and the first match in dex enumeration
                // order wins. An empty string is returned when nothing matches or the dex could
                // not be read.
                if (clzSuper != null && clzSuper.getName().contains(".PolymerChannelSdk")) {
                    return name;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


}
