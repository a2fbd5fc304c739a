/*
 * Builds one shared set of game SDK parameters on first use. The constructor reads them from the
 * app manifest meta-data, using names prefixed with FusionCommonSdk.getKey(). setPlanInfo then
 * replaces the plan, package and promotion game IDs with channel data read from the APK by
 * WalleChannelReader, or with a channel string that invokeChannel gets by reflection. Each
 * replacement in setPlanInfo must first pass isValidInteger. The remaining getters and setters let
 * later code read or overwrite these values.
 */
package fusion.mj.communal.primary;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import fusion.mj.communal.utils.various.HuaWeiAscribe;
import fusion.mj.communal.walle.WalleChannelReader;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PolymerParams {
    protected static String TAG = "f_sdk";
    public static final String SDK_VERSION = "2.3";
    public static final int SDK_VERSION_INT = 4;
    /**
     * This is captured when the class loads and can still be null if FusionCommonSdk has no
     * context yet, so the constructor looks it up again.
     */
    private static Context context = FusionCommonSdk.getInstance().getContext(); // 上下文
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile PolymerParams instance;
    // 基础字段
    private String naf_game_id; //游戏ID
    private String naf_game_name; //游戏名称
    private String naf_package_id; //包ID
    private String naf_pf_gameid; //推广平台游戏ID
    private String naf_pf_key; //推广平台游戏密钥
    private String naf_app_id; //app id
    private String naf_appkey; //app key
    private String apk_account; // apk传入的账号
    private String apk_password; // apk传入的密码
    private String apk_utma;//apk传入的utma
    private String tf_planId;//归因planId
    private String tf_pfname;//推广平台名
    private String tf_match; //是否匹配
    private String rhUrl;//服务端url

    /**
     * The first call runs the constructor, including setPlanInfo, so FusionCommonSdk must already
     * supply a context by then.
     */
    public static PolymerParams getInstance() {
        if (instance == null) {
            synchronized (PolymerParams.class) {
                if (instance == null) {
                    instance = new PolymerParams();
                }
            }
        }
        return instance;
    }

    private PolymerParams() {
        if(context==null){
            context = FusionCommonSdk.getInstance().getContext(); // 上下文
        }
        // The key prefixes every meta-data name; for example, key "abc" makes the code read
        // "abc_game_id", "abc_url" and so on.
        String key=FusionCommonSdk.getKey();
        try {
            ApplicationInfo applicationInfo =context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String sdk_version=applicationInfo.metaData.getString("common_sdk_version","0");
            // Integer entries are turned into strings, and a missing entry gives "0".
            naf_game_id = String.valueOf(applicationInfo.metaData.getInt(String.format(Locale.CHINA, "%s_game_id",key), 0)); //游戏ID
            naf_game_name = applicationInfo.metaData.getString(String.format(Locale.CHINA, "%s_game_name", key));
            naf_package_id = String.valueOf(applicationInfo.metaData.getInt(String.format(Locale.CHINA, "%s_package_id", key), 0));//包ID
            // Bundle.getInt with no default also returns 0 when the entry is absent, so this field
            // becomes "0".
            naf_pf_gameid = String.valueOf(applicationInfo.metaData.getInt(String.format(Locale.CHINA, "%s_pf_gameid", key)));//推广平台游戏ID
            naf_pf_key = applicationInfo.metaData.getString(String.format(Locale.CHINA, "%s_pf_key", key));//推广平台游戏密钥
            naf_appkey = applicationInfo.metaData.getString(String.format(Locale.CHINA, "%s_app_key", key));//app key
            tf_pfname = applicationInfo.metaData.getString(String.format(Locale.CHINA, "%s_tf_pfname", key));//推广平台名
            tf_planId = String.valueOf(applicationInfo.metaData.getInt(String.format(Locale.CHINA, "%s_tf_planId",key), 0));//归因默认plan_id
            // The fallback server URL is stored as Base64 text in a char array and decoded below.
            // It is used only when the manifest has no "<key>_url" entry.
            char[] defaultUrlChar={97,72,82,48,99,72,77,54,76,121,57,121,97,67,49,104,99,71,107,117,101,72,99,52,79,68,103,117,98,109,86,48,76,119,61,61,10};
            String defaultUrl=new String(defaultUrlChar);
            String decodeUrl=new String(Base64.decode(defaultUrl,Base64.DEFAULT));
            Log.e(TAG, "sdk_version:" + sdk_version);
            rhUrl=applicationInfo.metaData.getString(String.format(Locale.CHINA, "%s_url",key), decodeUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the manifest reads so that channel-derived IDs take precedence over manifest
        // values.
        setPlanInfo();
    }

    /**
     * Plan Id 模块
     */
    public void setPlanInfo() {
        // Only four keys are copied from the extra channel block embedded in the APK.
        // hume_channel_id is kept locally, and the dq_ keys fill the account, password and utma
        // fields. All other keys are ignored.
        Map<String, String> plugin_map = WalleChannelReader.getOtherChannelInfoMap(context);
        String hume_channel_id = "";
        if (plugin_map != null) {
            Set<String> set = plugin_map.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String key = it.next();
                if ("hume_channel_id".equals(key)) {
                    hume_channel_id = plugin_map.get(key);
                } else if ("dq_account".equals(key)) {
                    apk_account = plugin_map.get(key);
                } else if ("dq_password".equals(key)) {
                    apk_password = plugin_map.get(key);
                } else if ("dq_utma".equals(key)) {
                    apk_utma = plugin_map.get(key);
                    Log.e(TAG, "使用apk传入的utma" + apk_utma);
                }
            }
            Log.e(TAG, "遍历渠道获取的值humeId:" + hume_channel_id);
        }
        // Reflection is tried only when the APK block gave no channel id.
        if(TextUtils.isEmpty(hume_channel_id)){
            hume_channel_id=invokeChannel();
        }
        Map<String, String> walle_map = WalleChannelReader.getChannelInfoMap(context);
        String plan_id = "";
        // An empty id, or the one special channel value, means the plan id comes from the APK
        // channel map's plan_id entry instead.
        if (TextUtils.isEmpty(hume_channel_id) || "bytedance_hume".equals(hume_channel_id)) {
            plan_id = walle_map != null ? walle_map.get("plan_id") : "";
            if (!TextUtils.isEmpty(plan_id)) {
                Log.d(TAG, String.format(Locale.CHINA, "walle plan_id:%s", (plan_id == null) ? "null" : plan_id));
                if (isValidInteger(plan_id)) {
                    tf_planId = plan_id;
                }
                Log.e(TAG, "wali:tf_planId:" + tf_planId);
            }
        } else {
            // Example: "x_12_345_6789" splits into four parts. If 12, 345 and 6789 all pass, they
            // become the promotion game ID, package ID and plan ID, and part 0 is ignored. A bare
            // "6789" is used whole as the plan ID. Other shapes, such as three parts, change
            // nothing.
            if (hume_channel_id.split("_").length == 4) {
                if (isValidInteger(hume_channel_id.split("_")[1]) && isValidInteger(hume_channel_id.split("_")[2])
                        && isValidInteger(hume_channel_id.split("_")[3])) {
                    naf_pf_gameid = hume_channel_id.split("_")[1];
                    naf_package_id = hume_channel_id.split("_")[2];
                    tf_planId = hume_channel_id.split("_")[3];
                }
            } else if (isValidInteger(hume_channel_id)) {
                tf_planId = hume_channel_id;
            }
            Log.e(TAG,"humeId:"+hume_channel_id+" tf_planId"+tf_planId);
        }
        // Applied last, so a valid package_id from the APK channel map overrides one taken from
        // the channel id.
        String package_id = walle_map != null ? walle_map.get("package_id") : "";
        if (!TextUtils.isEmpty(package_id)) {
            Log.d(TAG, String.format(Locale.CHINA, "walle package_id:%s", (package_id == null) ? "null" : package_id));
            if (isValidInteger(package_id)) {
                naf_package_id = package_id;
            }
        }
        Log.e(TAG,"最终设置的tf_planId值为："+tf_planId);

    }
    /**
     * 判断字符串是否是合法Integer
     */
    public static boolean isValidInteger(String value) {
        // Accepts only non-empty digit strings whose value is between 0 and 999999. For example,
        // "007" gives 7 and passes, "-5" fails the regex, "1000000" is out of range, and
        // "99999999999" makes parseInt throw, which returns false.
        Log.e(TAG,"isValidInteger传入的值为：："+value);
        if (!TextUtils.isEmpty(value) && value.matches("^\\d+$")) {
            try {
                // 超出Integer范围的值转换时会抛异常
                int tmp = Integer.parseInt(value);
                // 判断是否在0~999999范围内
                return tmp >= 0 && tmp <= 999999;
            } catch (Exception ignored) {
                return false;
            }
        }
        return false;
    }
    /**
    * 反射获取渠道信息
     */
    private String invokeChannel(){
        // HashMap iteration order is not fixed, so the order in which these classes are tried can
        // vary. The first non-empty result ends the loop.
        HashMap<String ,String> methodMap=new HashMap<>();
        methodMap.put("com.bytedance.hume.readapk.HumeSDK","头条");
        methodMap.put("com.tencent.vasdolly.helper.ChannelReaderUtil","广点通");
        methodMap.put("com.kwai.monitor.payload.TurboHelper","快手");
        String channel="";
        for (Map.Entry<String,String> entry:methodMap.entrySet()){
            try {
                Class<?> clazz = Class.forName(entry.getKey());
                Method getChannel = clazz.getMethod("getChannel", Context.class);
                 // A missing class or method leaves channel unchanged and the loop tries the next
                 // entry.
                 channel= (String)getChannel.invoke(null,context);

            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Log.e("f_sdk","没有接入:"+entry.getKey()+" "+entry.getValue());
            }
            if(!TextUtils.isEmpty(channel)){
                Log.e("f_sdk","反射:"+entry.getValue()+" 渠道参数："+channel);
                break;
            }
        }
        // When no reflected class returns a channel, HuaWeiAscribe.getHwChannel is the last
        // source, and its result is returned unchecked.
        if(TextUtils.isEmpty(channel)){
            channel= HuaWeiAscribe.getHwChannel(context);
            Log.e("f_sdk","反射获取的渠道数据为："+channel);
        }
        return channel;
    }
    public String getGameId() {
        return naf_game_id;
    }

    public String getGameName() {
        return naf_game_name;
    }

    public String getPackageId() {
        return naf_package_id;
    }

    /**
     * Setters overwrite values from the constructor or setPlanInfo without validation.
     */
    public void setPackageId(String packageId) {
        this.naf_package_id = packageId;
    }

    public String getPfGameId() {
        return naf_pf_gameid;
    }

    public String getPfKey() {
        return naf_pf_key;
    }

    public String getAppId() {
        return naf_app_id;
    }

    public String getAppKey() {
        return naf_appkey;
    }

    /**
     * Unlike setPlanInfo, this accepts any string, including null.
     */
    public void setTf_planId(String planId) {
        this.tf_planId = planId;
    }

    public void setTf_pfname(String tf_pfname) {
        this.tf_pfname = tf_pfname;
    }

    public String getTf_planId() {
        return tf_planId;
    }

    public String getTf_pfname() {
        return tf_pfname;
    }

    public String getTf_match() {
        return tf_match;
    }

    public void setTf_match(String tf_match) {
        this.tf_match = tf_match;
    }

    public void setApk_account(String apk_account) {
        this.apk_account = apk_account;
    }

    public String getApk_password() {
        return apk_password;
    }

    public void setApk_password(String apk_password) {
        this.apk_password = apk_password;
    }

    public String getApk_account() {
        return apk_account;
    }

    public String getApk_utma() {
        return apk_utma;
    }
    public String getRhUrl(){
        return rhUrl;
    }
    @Override
    public String toString() {
        // Prints only the seven listed fields. Plan, platform name, match, account, password, utma
        // and URL are left out.
        return "PolymerParams{" +
                "game_id='" + naf_game_id + '\'' +
                ", game_name='" + naf_game_name + '\'' +
                ", package_id='" + naf_package_id + '\'' +
                ", pf_gameid='" + naf_pf_gameid + '\'' +
                ", pf_key='" + naf_pf_key + '\'' +
                ", app_id='" + naf_app_id + '\'' +
                ", appkey='" + naf_appkey + '\'' +
                '}';
    }
}
