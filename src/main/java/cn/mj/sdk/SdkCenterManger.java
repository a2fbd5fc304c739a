/*
 * Works as a process-wide singleton facade: each public call forwards to a single SdkApiImpl
 * instance. Callers must run onAppCreate, which stores the Application, and init, which stores the
 * Activity that getContext later returns. Channel name, id and version, and the login session read
 * by isRealName and getUserAge, are static fields of CallbackResultService rather than fields
 * here. submitRoleData keeps the last role data and, for some event types, converts it to a string
 * map for the VIP lookup.
 */
package cn.mj.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import cn.mj.sdk.apiAndCallback.ChargeCallback;
import cn.mj.sdk.apiAndCallback.CommonQxCallBack;
import cn.mj.sdk.apiAndCallback.ExitCallback;
import cn.mj.sdk.apiAndCallback.InitCallback;
import cn.mj.sdk.apiAndCallback.LoginCallback;
import cn.mj.sdk.apiAndCallback.SdkApi;
import cn.mj.sdk.apiAndCallback.SdkCallBack;
import cn.mj.sdk.entry.InitInfo;
import cn.mj.sdk.entry.PayInfo;

import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * sdk管理类，把调用转发给api的实现类。
 */
public class SdkCenterManger {

    /**
     * Created lazily by getInstance; the private constructor prevents other instances.
     */
    private static SdkCenterManger instance;
    // 初始化时传入的activity
    private Activity context;
    public Application application;
    // 保存当前玩家信息（玩家的角色创建，数据提交等..）
    public FusionUserExtraData roleData;

    /**
     * Assigned only here, so every forwarded call reaches the same implementation object.
     */
    private SdkApi impl = new SdkApiImpl();// api的实现类

    private SdkCenterManger() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two managers.
     */
    public synchronized static SdkCenterManger getInstance() {
        if (instance == null) {
            instance = new SdkCenterManger();
        }
        return instance;
    }

    // 返回当前的活动托管、activity
    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Should be called from Application creation, before init, so the implementation sees the
     * Application first.
     */
    public void onAppCreate(Application application) {
        this.application = application;
        impl.onApplicationCreate(application);
    }

    /**
     * 初始化sdk
     *
     * @param context
     * @param info
     * @param initCallback
     */
    public void init(final Activity context, InitInfo info, InitCallback initCallback) {
        // getContext returns null until this has run.
        this.context = context;
        impl.init(context, info, initCallback);
    }

    /**
     * 登录
     *
     * @param context
     * @param callBack
     */
    public void showloginView(Activity context, LoginCallback callBack) {
        impl.login(context, callBack);
    }

    /**
     * 重新登录
     *
     * @param context
     * @param callBack
     */
    public void showReloginView(Activity context, LoginCallback callBack) {
        impl.showReLogionView(context, callBack);
    }

    /**
     * 释放
     *
     * @param context
     */
    public void doRelease(Context context) {
        impl.doRelease(context);
    }


    /**
     * 充值
     *
     * @param context
     * @param info
     * @param callBack
     */
    public void showChargeView(Activity context, PayInfo info, ChargeCallback callBack) {
        impl.recharge(context, info, callBack);
    }

    public void setDebuggable(boolean isDebug) {
        impl.setDebuggable(isDebug);
    }
    /**
     * 退出
     *
     * @param context
     * @param exitCallback
     */
    public void showExitView(Activity context, ExitCallback exitCallback) {
        impl.showExit(context, exitCallback);
    }

    /**
     * 在主线程控制悬浮窗
     *
     * @param context
     * @param isShow 是否显示悬浮窗，true:显示，false隐藏
     */
    public void controlFlowView(final Activity context, final boolean isShow, final boolean isForce, final boolean cpControl) {
        // On the main thread the call runs immediately; otherwise it is queued on the activity's
        // UI thread and this method returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            impl.controlFlowView(context, isShow, isForce, cpControl);
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    impl.controlFlowView(context, isShow, isForce, cpControl);
                }
            });
        }
    }

    /**
     * 游戏主动上传角色相关的数据
     *
     * @param context
     * @param extraData
     */
    public void submitRoleData(Activity context, FusionUserExtraData extraData) {
        // Every submission is stored, whatever its type. Only entering the game, level-up and
        // VIP-up also trigger the VIP load. extraData must not be null, since its type is read
        // directly.
        this.roleData = extraData;
        int type = extraData.getDataType();
        if (type == FusionUserExtraData.TYPE_ENTER_GAME || type == FusionUserExtraData.TYPE_LEVEL_UP || type == FusionUserExtraData.TYPE_VIP_UP) {
            if (impl != null)
                impl.startLoadVip(getGameUserParams(extraData));
        }
    }


    /**
     * 用户是否实名
     *
     * @return
     */
    public boolean isRealName() {
        // Only a status of exactly 1 counts as real-name verified; no session also yields false.
        if (CallbackResultService.mSession != null
                && CallbackResultService.mSession.realNameStatus == 1) {
            return true;
        }
        return false;
    }

    /**
     * 用户年龄
     *
     * @return
     */
    public int getUserAge() {
        // Returns 0 when no session exists, so 0 also means the age is unknown.
        if (CallbackResultService.mSession != null) {
            return CallbackResultService.mSession.age;
        }
        return 0;
    }

    /**
     * 设置渠道名称、id和版本
     *
     * @param name
     */
    public void setChannel(String name, int channelId, String channelVersion) {
        // These statics are read elsewhere, for example as the "channel" value in
        // getGameUserParams, so set them before submitting role data.
        CallbackResultService.channelName = name;
        CallbackResultService.channelId = channelId;
        CallbackResultService.channelVersion = channelVersion;
    }

    /**
     * 设置渠道名称,废弃
     *
     * @param name
     */
    @Deprecated
    public void setChannelName(String name) {
        CallbackResultService.channelName = name;
    }

    /**
     * 设置渠道id,废弃
     *
     * @param id
     */
    @Deprecated
    public void setChannelId(int id) {
        CallbackResultService.channelId = id;
    }


    /**
     * 休闲平台设置CallBack
     */
    public void setCommonQxSdkCallBack(CommonQxCallBack commonQxSdkCallBack) {
        impl.setCommonQxSdkCallBack(commonQxSdkCallBack);
    }

    /**
     * 检测实名登记信息
     */
    public void checkRealNameInfo(final Activity context, String userId, String name, String idCard, SdkCallBack sdkCallBack) {
        impl.checkRealNameInfo(context, userId, name, idCard, sdkCallBack);
    }

    /**
     * 收集防沉迷玩家在线时间数据
     */
    public void uploadAccountTimes(Activity context, String userId, String gameId, long seconds, boolean isLogin, SdkCallBack sdkCallBack) {
        impl.uploadAccountTimes(context, userId, gameId, seconds, isLogin, sdkCallBack);
    }

    /**
     * @return
     * @describe 摘要：组装渠道所需要的提交角色参数。
     */
    private Map<String, String> getGameUserParams(FusionUserExtraData extraData) {
        // Numeric fields are turned into strings by appending "", for example level 35 becomes
        // "35".
        Map<String, String> params = new HashMap<>();
        params.put("role_id", extraData.getRoleId());
        params.put("channel", CallbackResultService.channelName);
        params.put("role_name", extraData.getRoleName());
        params.put("role_level", extraData.getRoleLevel() + "");
        params.put("server_id", extraData.getServerId() + "");
        params.put("server_name", extraData.getServerName());
        params.put("vip_level", extraData.getVip() + "");
        params.put("balance", extraData.getRemainCoinNum() + "");
        params.put("guild_name", extraData.getPartyName());
        params.put("guild_id", extraData.getPartyId() + "");
        params.put("fighting", extraData.getPower() + "");
        HashMap<String, String> spareMap = extraData.getSpare();
        if (spareMap != null) {
            // 转生等级
            if (!TextUtils.isEmpty(spareMap.get("transformLevel"))) {
                // The level is copied into the map returned by getSpare under transform_level, so
                // {"transformLevel":"3"} serializes with both keys set to "3". When the spare map
                // is null, no "spare" entry is added.
                spareMap.put("transform_level", spareMap.get("transformLevel"));
            }
            params.put("spare", new JSONObject(spareMap).toString());
        }
        // 战力
        params.put("fighting", extraData.getPower() + "");
        return params;
    }

    public void onResume(Activity activity) {
    }
}
