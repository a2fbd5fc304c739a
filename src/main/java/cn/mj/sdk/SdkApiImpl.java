/*
 * Implements the SDK entry points a game calls: application setup, init, login, recharge,
 * float-ball control, relogin, exit, real-name checks and online-time upload. Most shared state
 * lives in static fields of CallbackResultService (login flag, session, callbacks, init result).
 * This class writes those fields before it starts LoginActivity, PaymentActivity or the bind-phone
 * screen, so those screens can report back through them. Recharge runs as a chain: a charge-check
 * request, then a bind-phone gate, a real-name gate, an amount-limit gate and a minor-limit gate,
 * ending in the payment screen or a simulated-payment dialog. One baseHintDialog field holds
 * whichever hint dialog is currently shown.
 */
package cn.mj.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.apiAndCallback.BindPhoneCallback;
import cn.mj.sdk.apiAndCallback.ChargeCallback;
import cn.mj.sdk.apiAndCallback.CommonQxCallBack;
import cn.mj.sdk.apiAndCallback.ExitCallback;
import cn.mj.sdk.apiAndCallback.InitCallback;
import cn.mj.sdk.apiAndCallback.LoginCallback;
import cn.mj.sdk.apiAndCallback.SdkApi;
import cn.mj.sdk.apiAndCallback.SdkCallBack;
import cn.mj.sdk.entry.InitInfo;
import cn.mj.sdk.entry.PayInfo;
import cn.mj.sdk.entry.RoleData;
import cn.mj.sdk.entry.UserOnlineTimeEntry;
import cn.mj.sdk.mengyou.MengyouInfoReaderByPref;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.BindPhoneActivity;
import cn.mj.sdk.ui.UIKeys;
import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.ui.account.login.FirstFragment;
import cn.mj.sdk.ui.account.login.account.AccountLoginFragment;
import cn.mj.sdk.ui.account.login.auto.AutoLoginFragment;
import cn.mj.sdk.ui.account.login.phone.PhoneLoginFragment;
import cn.mj.sdk.ui.account.other.bind.BindPhoneFragment;
import cn.mj.sdk.ui.account.other.realname.RealNameFragment;
import cn.mj.sdk.ui.account.register.account.AccountRealNameRegisterFragment;
import cn.mj.sdk.ui.account.register.account.AccountRegisterFragment;
import cn.mj.sdk.ui.account.register.account.QuickRegisterFragment;
import cn.mj.sdk.ui.account.register.phone.PhoneRealNameRegisterFragment;
import cn.mj.sdk.ui.account.register.phone.PhoneRegisterFragment;
import cn.mj.sdk.ui.dialog.AntiAddictionDialog;
import cn.mj.sdk.ui.dialog.BaseHintDialog;
import cn.mj.sdk.ui.dialog.DialogHelper;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.ui.dialog.TipsWithThreeActionsDialog;
import cn.mj.sdk.ui.floatView.FlyingBall;
import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Encryption;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.util.StrUtil;

import com.valtato.monitor.sdk.MonitorManage;

import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.utils.various.AdReportUtil;
import fusion.mj.means.module.ModuleFactory;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk api接口实现
 */
class SdkApiImpl implements SdkApi {
    /**
     * Activity given to init; used to start the service and to build the real-name request in
     * checkRealNameInfo.
     */
    private Activity mContext;
    /**
     * Copied from InitInfo in init; it selects the preference copy there and is passed to
     * CallbackResultService.getInitData.
     */
    private String appId;
    /**
     * Copied from InitInfo in init and passed to getInitData.
     */
    private String packageId;
    private String gameName;
    /**
     * Game id from InitInfo, passed to getInitData.
     */
    private String pfGameId;
    /**
     * Plan id from InitInfo, set in init and read by the monitor setup in onApplicationCreate.
     */
    private String planId;
    /**
     * Single slot for the hint dialog now on screen. The recharge-chain dialogs are stored here,
     * and their click handlers dismiss them through this field. A new dialog must therefore be
     * assigned here before its listeners can run.
     */
    BaseHintDialog baseHintDialog = null;


    /**
     * Registers UI resource keys and fragment routes, then starts the monitor SDK only if its
     * class is on the classpath.
     */
    @Override
    public void onApplicationCreate(Application application) {
        // The resource-name registry and the screen routes, filled once at SDK start.
        UiConstants.get().setLayout(new UIKeys.layout());
        UiConstants.get().setStyle(new UIKeys.style());
        UiConstants.get().setDrawable(new UIKeys.drawable());
        UiConstants.get().setColor(new UIKeys.color());
        UiConstants.get().setDimen(new UIKeys.dimen());
        // Route keys are the strings other screens pass to BRouter, so renaming one here needs the
        // same change where it is navigated to.
        BRouter.get().addFragment("first", FirstFragment.class);
        BRouter.get().addFragment("account/login", AccountLoginFragment.class);
        BRouter.get().addFragment("phone/login", PhoneLoginFragment.class);
        BRouter.get().addFragment("auto/login", AutoLoginFragment.class);
        BRouter.get().addFragment("account/register", AccountRegisterFragment.class);
        BRouter.get().addFragment("account/quick/register", QuickRegisterFragment.class);
        BRouter.get().addFragment("account/realname/register", AccountRealNameRegisterFragment.class);
        BRouter.get().addFragment("phone/register", PhoneRegisterFragment.class);
        BRouter.get().addFragment("phone/realname/register", PhoneRealNameRegisterFragment.class);
        BRouter.get().addFragment("bindphone", BindPhoneFragment.class);
        BRouter.get().addFragment("realname", RealNameFragment.class);
        /**初始化百度的监测app */
        try {
            // Class.forName throws ClassNotFoundException when the monitor library is not
            // packaged. That exception skips the whole block through the empty catch, so the SDK
            // keeps running without the monitor.
            Class.forName("com.valtato.monitor.sdk.BaiduCollect");

            // Channel name and version come from the channel module and are passed, together with
            // planId and the ad-open flag, to collectInit.
            String channelName = ModuleFactory.getInstance().getChannelModule(application).getChannelName();
            String channelVersion = ModuleFactory.getInstance().getChannelModule(application).getChannelVersion();
            MonitorManage.getInstance().collectInit(application, channelName, channelVersion, planId, AdReportUtil.adIsOpen(application));
            Log.e("f_sdk", "onApplicationCreate: 初始化百度投放平台");
        } catch (Exception e) {

        }

    }

    /**
     * Stores the ids from InitInfo and may copy one preference value. It then passes the activity
     * to ApiClient and, on the UI thread, starts CallbackResultService and requests init data. The
     * init result goes to initCallBack.
     */
    @Override
    public void init(final Activity activity, InitInfo initInfo, final InitCallback initCallBack) {
        mContext = activity;
        packageId = initInfo.getPackageId();
        appId = initInfo.getAppid();
        pfGameId = initInfo.getGameId();
        gameName = initInfo.getGameName();
        planId = initInfo.getPlanId();
        // Runs only for this one appId and only while the boolean preference has_load_my is false.
        // It copies the value read by MengyouInfoReaderByPref into the utma preference; an empty
        // value leaves utma as it was.
        if ("200010".equals(appId) && !SpUtils.getBooleanValue(activity, "has_load_my")) {//盟友sdk
            String mengyouDev = MengyouInfoReaderByPref.getMengyouDev(activity);
            if (!TextUtils.isEmpty(mengyouDev)) {
                SpUtils.putString(activity, "utma", mengyouDev);
            }
        }
        // Called with the activity before any request is built here; its return value is not used.
        ApiClient.getInstance(activity);
        mContext.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                final Intent serviceIntent = new Intent(mContext, CallbackResultService.class);
                try {
                    // The service is skipped when the activity is already finishing, and any start
                    // failure is only printed, so getInitData below runs either way.
                    if (mContext.isFinishing() == false) {
                        mContext.startService(serviceIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The true flag and the stored ids go to getInitData, which delivers its result
                // through initCallBack.
                CallbackResultService.getInitData(true, mContext, appId, packageId, pfGameId, initCallBack);
            }


        });
    }

    /**
     * Delegates to loginRequest; the login result arrives later through the stored callback, not
     * through a return value.
     */
    @Override
    public void login(Activity activity, LoginCallback loginCallback) {
        loginRequest(activity, loginCallback);
    }

    /**
     * Prepares the float ball, starts the logger task and clears the login flag. It stores
     * loginCallBack in a static field before opening LoginActivity, because the login screen
     * reports through CallbackResultService.
     */
    private void loginRequest(final Activity activity, LoginCallback loginCallBack) {
        FlyingBall.getInstance().init(activity);
        CallbackResultService.startLoggerTask(activity);
        CallbackResultService.isLogin = false;
        CallbackResultService.loginCallBack = loginCallBack;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }


    /**
     * Tears down the float ball, clears login state and stops the service. Any exception is
     * printed and swallowed, so callers such as showExit carry on regardless.
     */
    @Override
    public void doRelease(Context context) {

        try {
            //回收悬浮球

            FlyingBall.getInstance().destroy();
            CallbackResultService.isLogin = false;
            CallbackResultService.mSession = null;
            context.stopService(new Intent(context, CallbackResultService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores chargeCallBack statically for PaymentActivity and the simulated payment, then posts a
     * charge check built from amount, uid and order id. A response starts the gate chain in
     * toCheckBindPhone; a network error reports code 1 with the exception message.
     */
    @Override
    public void recharge(final Activity activity, final PayInfo payInfo, final ChargeCallback chargeCallBack) {
        CallbackResultService.chargeCallBack = chargeCallBack;
        //充值前校验
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(activity).chargeCheck(payInfo.getAmount(), payInfo.getUid(), payInfo.getOrder_id()), new ResponseListener<String>() {

            @Override
            public void onResponse(final String response) {
                toCheckBindPhone(activity, payInfo, chargeCallBack, response);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                Logger.d("showChargeView error:" + e.getMessage());
                if (chargeCallBack != null) {
                    chargeCallBack.callback(1, "支付失败" + e.getMessage());
                }
            }
        });

    }

    /**
     * 获取充值绑定手机号码模式
     *
     * @param activity
     * @param response
     * @param chargeCallBack
     */
    private JSONObject getBindPhoneMode(Activity activity, String response, ChargeCallback chargeCallBack) {

        // Returns bind_phone_mode from the decrypted payload's charge_limit_cfg when code is 0. A
        // nonzero code shows the server msg in a dialog whose OK reports code 1, and the method
        // returns null; a parse failure also returns null.
        JSONObject jsonObject;
        try {
            final JSONObject responseJsonObj = new JSONObject(response);
            int code = responseJsonObj.getInt("code");
            if (code == 0) {
                // Only the decrypted payload carries the config; the outer JSON supplies only code
                // and msg.
                String decrypted = ApiClient.getInstance(activity).decryptResponseResult(response);
                JSONObject decryptedObj = new JSONObject(decrypted);
                JSONObject cfgObj = decryptedObj.getJSONObject("charge_limit_cfg");
                jsonObject = cfgObj.getJSONObject("bind_phone_mode");
            } else {
                jsonObject = null;
                String msg = responseJsonObj.getString("msg");
                AntiAddictionDialog dialog = new AntiAddictionDialog(activity, msg, "确定");
                dialog.setListener(new AntiAddictionDialog.Listener() {
                    @Override
                    public void clickOk(Dialog dialog) {
                        chargeCallBack.callback(1, msg);
                    }
                });
                dialog.show();

            }
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * First gate of the recharge chain: decides whether the player must bind a phone before the
     * real-name gate runs.
     */
    private void toCheckBindPhone(final Activity activity, final PayInfo payInfo, final ChargeCallback chargeCallBack, final String response) {
        final JSONObject bindPhoneCfg = getBindPhoneMode(activity, response, chargeCallBack);

        // Null here covers both a parse failure and a nonzero server code.
        if (bindPhoneCfg == null) {
            Logger.e("获取bind_phone_mode解析为null");
            chargeCallBack.callback(1, "支付失败，获取bind_phone_mode解析为null");
            return;
        }

        // Mode 0 turns the gate off. Any other mode continues below, and mode 2 also lets the
        // payment go on after a failed bind.
        final int mode = bindPhoneCfg.optInt("mode", 0);// 绑定手机模式  0：不开启
        if (mode == 0) {
            checkWithRealNameSystem(activity, payInfo, response, chargeCallBack);
            return;
        }
        // Type 0 means once per day, so the prompt is skipped when isTodayFirstPayBindPhone
        // returns true; any other type always prompts. Example: mode 1, type 0 and a false helper
        // result open the bind screen, while mode 1, type 0 and a true result go straight to
        // checkWithRealNameSystem.
        int type = bindPhoneCfg.optInt("type", 0);// 0：每天一次  1：每次支付
        boolean needBindPhoneByDayFirst = (type == 0) ? true : false;
        boolean todayFirstPayBindPhone = new BindPhoneActivity().isTodayFirstPayBindPhone(activity);
        if (needBindPhoneByDayFirst && todayFirstPayBindPhone) {
            // 放开直接支付
            checkWithRealNameSystem(activity, payInfo, response, chargeCallBack);
        } else {
            // 绑定弹窗
            CallbackResultService.sBindPhoneCallback = new BindPhoneCallback() {
                @Override
                public void callback(final int code) {
                    // Example: with mode 1, bind code 3 cancels the payment, but with mode 2 the
                    // same code 3 still proceeds to checkWithRealNameSystem.
                    if (code == 0 || mode == 2) {// 绑定成功，或mode为2时不论绑定结果都继续
                        checkWithRealNameSystem(activity, payInfo, response, chargeCallBack);
                    } else {
                        chargeCallBack.callback(1, "取消支付");
                    }
                }
            };
            // The callback above must be stored before the bind screen starts, because that screen
            // reports through the static field.
            new BindPhoneActivity().startBindPhone(activity);

        }
    }

    /**
     * 调取现实姓名接口
     *
     * @param activity
     * @param payInfo
     * @param response
     * @param chargeCallBack
     */
    private void checkWithRealNameSystem(final Activity activity, final PayInfo payInfo, String response, ChargeCallback chargeCallBack) {
        // Second gate: decrypts the same charge-check response again and reads
        // charge_real_name_cfg, which defaults to 0 when absent.
        try {
            JSONObject responseJsonObj = new JSONObject(response);

            int code = responseJsonObj.getInt("code");
            if (code == 0) {
                final String decrypted = ApiClient.getInstance(activity).decryptResponseResult(response);
                final JSONObject jsonObject = new JSONObject(decrypted);
                int realNameStatus = jsonObject.optInt("charge_real_name_cfg", 0);
                // Status 1 blocks payment and offers only the fill-in action. Status 2 lets the
                // player choose to continue or fill in. Any other value goes straight to the
                // amount check. In the blocking case and on fill-in, no charge callback is sent
                // from here.
                if (realNameStatus == 1) {
                    showAskRealName(activity, 1, null, null);
                    return;
                } else if (realNameStatus == 2) {
                    showAskRealName(activity, 2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (baseHintDialog != null) {
                                baseHintDialog.dismiss();
                            }
                            userAmountVerification(activity, jsonObject, payInfo, chargeCallBack);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (baseHintDialog != null) {
                                baseHintDialog.dismiss();
                            }

                            //打开实名认证页面
                            Intent intent = new Intent(activity, LoginActivity.class);
                            // from_page charge with type 2 is how LoginActivity is opened for
                            // real-name entry from payment; relogin uses type 1 instead.
                            intent.putExtra("from_page", "charge");
                            intent.putExtra("type", 2);
                            activity.startActivity(intent);

                        }
                    });

                    return;
                } else {

                    userAmountVerification(activity, jsonObject, payInfo, chargeCallBack);
                    return;
                }
            } else {
                // A nonzero code shows the server msg again, and OK reports code 1; a JSON error
                // in this method is only printed.
                String msg = responseJsonObj.getString("msg");
                AntiAddictionDialog dialog = new AntiAddictionDialog(activity, msg, "确定");
                dialog.setListener(new AntiAddictionDialog.Listener() {
                    @Override
                    public void clickOk(Dialog dialog) {
                        chargeCallBack.callback(1, msg);
                    }
                });
                dialog.show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 超过总限额反馈
     *
     * @param activity
     * @param jsonObject
     * @param payInfo
     * @param chargeCallBack
     */
    private void userAmountVerification(final Activity activity, final JSONObject jsonObject, final PayInfo payInfo, final ChargeCallback chargeCallBack) {
        // Third gate, reading charge_limit_cfg.mode from the decrypted payload. Mode 1 shows the
        // limit dialog with only a customer-service action. Mode 2 lets the player continue to
        // goPay or open HelpDialog. Any other value calls goPay at once. getInt throws when mode
        // is absent, which ends the chain in the catch.
        try {
            JSONObject cfgObj = jsonObject.getJSONObject("charge_limit_cfg");
            int mode = cfgObj.getInt("mode");
            if (mode == 1) {
                //显示超额，点击确定关闭
                showExceedingRechargeLimit(activity, 1, null, null);
                return;
            } else if (mode == 2) {
                //显示超额，点击继续充值，继续支付，前往联系客服，前往客服页面
                showExceedingRechargeLimit(activity, 2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (baseHintDialog != null) {
                            baseHintDialog.dismiss();
                        }
                        //继续支付
                        goPay(activity, jsonObject, payInfo, chargeCallBack);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (baseHintDialog != null) {
                            baseHintDialog.dismiss();
                        }
                        //前往联系客服
                        new HelpDialog(activity).show();
                    }
                });
            } else {
                goPay(activity, jsonObject, payInfo, chargeCallBack);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 进入支付界面
     */
    public void goPay(final Activity activity, JSONObject jsonObject, final PayInfo payInfo, ChargeCallback chargeCallBack) {
        // Last gate. A charge_nonage_cfg.type of 1 shows the minor-limit notice and stops.
        // Otherwise, is_test 1 shows a simulated-payment dialog, and any other value opens
        // PaymentActivity with payInfo.
        try {
            JSONObject chargeNoAgeCheck = jsonObject.getJSONObject("charge_nonage_cfg");
            int type = chargeNoAgeCheck.getInt("type");
            if (type == 1) {
                showChargeNoAgeCheck(activity);
            } else {
                // is_test defaults to 0, so a payload without it goes to the real payment screen.
                int isTest = jsonObject.optInt("is_test", 0);
                if (isTest == 1) {
                    final String url = jsonObject.optString("url", "");

                    // The previous hint dialog is dismissed before its slot is reused.
                    if (baseHintDialog != null) {
                        baseHintDialog.dismiss();
                    }
                    baseHintDialog = new BaseHintDialog(activity);
                    baseHintDialog.setTitle("模拟充值");
                    baseHintDialog.setContent("该充值为模拟充值，不会产生实际支付费用，但虚拟商品可以到账。");
                    baseHintDialog.showBottomAction();
                    baseHintDialog.setAction("取消", "充值成功");

                    // The left button reports code 1 through the static charge callback. The right
                    // button calls testNotify with url; an empty url sends no request and no
                    // callback.
                    baseHintDialog.setBottomActionClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseHintDialog.dismiss();
                            if(CallbackResultService.chargeCallBack != null){
                                CallbackResultService.chargeCallBack.callback(1,"取消充值");
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseHintDialog.dismiss();
                            if(!TextUtils.isEmpty(url)){
                                testNotify(url);
                            }

                        }
                    });
                    baseHintDialog.show();


                } else {
                    PaymentActivity.startChargeActivity(activity, payInfo);
                }


            }

        } catch (Exception e) {
            // A missing charge_nonage_cfg or type lands here and is only printed.
            e.printStackTrace();
        }


    }

    /**
     * 未成年限额
     */
    public void showChargeNoAgeCheck(Activity activity) {
        // Clears any dialog still in the shared slot so the new one replaces it.
        if (baseHintDialog != null) {
            baseHintDialog.dismiss();
            baseHintDialog = null;
        }
        baseHintDialog = new BaseHintDialog(activity);
        baseHintDialog.setTitle("未成年限额");
        baseHintDialog.setContent("根据国家政策要求,您的充值已经超过当天最大的金额，您已被限额");
        baseHintDialog.setAction("确定");
        baseHintDialog.setActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseHintDialog != null) {
                    baseHintDialog.dismiss();
                }
            }
        });
        baseHintDialog.show();


    }

    /**
     * 请完善个人信息
     *
     * @param context
     * @param type            1: 前往实名信息填写  2： 继续充值/填写信息
     * @param continueListener
     * @param fillListener
     */
    public void showAskRealName(Activity context, final int type, View.OnClickListener continueListener, View.OnClickListener fillListener) {
        // Type 1 builds a single-action dialog whose button opens LoginActivity for real-name
        // entry. Type 2 builds a two-button dialog wired to the caller's listeners. Any other type
        // shows nothing.
        if (type == 1) {
            baseHintDialog = new BaseHintDialog(context);
            baseHintDialog.setTitle("请完善您的个人信息");
            baseHintDialog.setContent("根据国家政策要求,游戏充值时需使用有效身份证进行实名制验证，请补充提交您的个人信息。");
            baseHintDialog.setAction("填写我的实名信息");
            baseHintDialog.setActionClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (baseHintDialog != null) {
                        baseHintDialog.dismiss();
                    }

                    //打开实名认证页面
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("from_page", "charge");
                    intent.putExtra("type", 2);
                    context.startActivity(intent);
                }
            });
            baseHintDialog.show();
        } else if (type == 2) {
            baseHintDialog = new BaseHintDialog(context);
            baseHintDialog.setTitle("请完善您的个人信息");
            baseHintDialog.setContent("根据国家政策要求，游戏充值时需使用有效身份证进行实名制验证，请补充提交您的个人信息。");
            baseHintDialog.showBottomAction();
            baseHintDialog.setAction("继续充值", "填写信息");

            // The two listeners are passed in the same order as the two labels set just above.
            baseHintDialog.setBottomActionClick(continueListener, fillListener);
            baseHintDialog.show();
        }

    }

    /**
     * 超过充值限额
     *
     * @param type                1: 前往联系客服  2： 继续充值/联系客服
     * @param continueRecharge
     * @param contactCustomerSvc
     */
    public void showExceedingRechargeLimit(final Activity context, final int type, View.OnClickListener continueRecharge, View.OnClickListener contactCustomerSvc) {
        // Same shape as showAskRealName: type 1 only offers HelpDialog, type 2 hands both buttons
        // to the caller, and other types show nothing.
        if (type == 1) {
            baseHintDialog = new BaseHintDialog(context);
            baseHintDialog.setTitle("超过充值限额");
            baseHintDialog.setContent("您的充值总金额已超过设置的充值限制，建议联系客服进行限额修改。");
            baseHintDialog.setAction("前往联系客服");
            baseHintDialog.setActionClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (baseHintDialog != null) {
                        baseHintDialog.dismiss();
                    }
                    new HelpDialog(context).show();
                }
            });
            baseHintDialog.show();
        } else if (type == 2) {
            baseHintDialog = new BaseHintDialog(context);
            baseHintDialog.setTitle("超过充值限额");
            baseHintDialog.setContent("您的充值总金额已超过设置的充值限制，建议联系客服进行限额修改。");

            baseHintDialog.showBottomAction();
            baseHintDialog.setAction("继续充值", "前往联系客服");

            baseHintDialog.setBottomActionClick(continueRecharge, contactCustomerSvc);
            baseHintDialog.show();
        }

    }


    /**
     * Passes the flag through to Logger.init.
     */
    @Override
    public void setDebuggable(boolean isDebug) {
        if (isDebug) {
            Logger.init(true);
        } else {
            Logger.init(false);
        }

    }

    /**
     * Routes to showing or hiding the ball; the three flags are forwarded, and each helper applies
     * its own checks.
     */
    @Override
    public void controlFlowView(final Activity activity, boolean isShow, boolean isForce, boolean cpControl) {

        if (isShow) {
            showFloatWindow(activity, isShow, isForce, cpControl);
        } else {
            cancelFloatWindow(activity, isShow, isForce, cpControl);
        }

    }

    private void showFloatWindow(Activity context, boolean isShow, boolean isForce, boolean cpControl) {

        // An Isdisplay value of "0" in the init result disables the ball; a null init result does
        // not block it.
        if (CallbackResultService.initResult != null && "0".equals(CallbackResultService.initResult.getIsdisplay())) {
            //游戏未开通显示悬浮球功能
            return;
        }
        // The ball is shown only when the login flag is set and a session exists.
        if (CallbackResultService.isLogin == true && CallbackResultService.mSession != null) {
            if (isForce == false) {
                FlyingBall.getInstance().displayFull(context, isForce, cpControl);

            } else {
                FlyingBall.getInstance().displayFull(context, isForce, cpControl);

            }
        }

    }

    /**
     * Hiding does not check login state or the init setting.
     */
    private void cancelFloatWindow(Activity context, boolean isShow, boolean isForce, boolean cpControl) {
        FlyingBall.getInstance().disappear(context, isForce, cpControl);
    }


    /**
     * Hides the ball with force, clears login state and reloads the saved user. It stores the new
     * login callback before opening LoginActivity with type 1, so the result reaches that
     * callback.
     */
    @Override
    public void showReLogionView(final Activity context, LoginCallback callBack) {

        controlFlowView(context, false, true, false);
        CallbackResultService.isLogin = false;
        CallbackResultService.mSession = null;
        CallbackResultService.autoLoadUser(context);
        CallbackResultService.loginCallBack = callBack;
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("type", 1);//重登录入口
        context.startActivity(intent);
    }

    /**
     * Confirm releases SDK resources and then reports code 0. Close reports code 2 without
     * releasing anything.
     */
    @Override
    public void showExit(final Activity context, final ExitCallback back) {

        TipsWithThreeActionsDialog dialog = DialogHelper.showTipsOnlyNoClose(context, "退出游戏提示", "您确认立即退出游戏吗？",
                "立即退出", "暂不");
        dialog.setOnConfirmListener(new TipsWithThreeActionsDialog.TipsActionListener() {
            @Override
            public void onConfirm() {
                doRelease(context);
                back.onFinish("退出游戏", 0);
            }
        });

        dialog.setOnCloseListener(new TipsWithThreeActionsDialog.TipsCloseListener() {
            @Override
            public void onClose() {
                back.onFinish("继续游戏", 2);
            }
        });
    }

    /**
     * Role data is only logged and stored in CallbackResultService.roleData; null is logged and
     * ignored, so the previous role stays.
     */
    public void submitExtendDataRoleLogin(final Activity context, RoleData roleInfo) {
        Logger.d("****角色登录统计**");
        Logger.d(String.valueOf(roleInfo));

        if (roleInfo != null) {
            CallbackResultService.roleData = roleInfo;

        }
    }

    /**
     * Uses the same field as role login, so whichever of the two ran last decides the stored role.
     */
    public void sendExtendDataRoleCreate(final Activity context, RoleData roleInfo) {
        Logger.d("****角色创建统计**");
        Logger.d(String.valueOf(roleInfo));
        if (roleInfo != null) {
            CallbackResultService.roleData = roleInfo;
        }
    }


    /**
     * Null is ignored, so an existing common callback cannot be cleared through this method.
     */
    @Override
    public void setCommonQxSdkCallBack(CommonQxCallBack commonQxCallBack) {
        if (commonQxCallBack != null) {
            CallbackResultService.commonCallBack = commonQxCallBack;
        }

    }

    /**
     * Posts the name and id card with the current session id. CallbackResultService.mSession must
     * be non-null, because sessionId is read while the request is being built.
     */
    @Override
    public void checkRealNameInfo(Activity activity, String userId, String name, String idCard, final SdkCallBack back) {

        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).addRealName(1,
                        CallbackResultService.mSession.sessionId, name, idCard, "1"), null,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // The reply data holds cipher text d and timestamp ts. The key is the
                            // MD5 of ts, doubled and then passed through StrUtil.getEvenStr,
                            // before Encryption.decrypt runs.
                            if (result.has("data")) {
                                result = result.getJSONObject("data");
                                String encode = result.getString("d");
                                String ts = result.getString("ts");
                                String md5 = EncoderUtil.encodeByMD5(ts);
                                md5 = md5 + md5;
                                md5 = StrUtil.getEvenStr(md5);
                                String decrypted = Encryption.decrypt(encode, md5);//返回解密后的结果

                                Logger.d("decrypt result: " + decrypted);

                                JSONObject decryptedInfo = new JSONObject(decrypted);
                                String realNameStatus = decryptedInfo.getString("real_name_status");
                                // The decrypted JSON goes to the caller with code 5 whatever the
                                // status. Status 1 also marks the session as verified, copies age
                                // when present, and returns.
                                if (back != null) {
                                    back.callback(5, decrypted);
                                }
                                if ("1".equals(realNameStatus)) {
                                    CallbackResultService.mSession.realNameStatus = 1;
                                    if (decryptedInfo.has("age")) {
                                        CallbackResultService.mSession.age = decryptedInfo.getInt("age");
                                    }

                                    return;
                                }


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (back != null) {
                                back.callback(105, "认证失败，解析异常！");
                            }
                        }


                        // Reached when data is absent or the status is not 1. The outer msg, or an
                        // empty string if it cannot be read, is reported with code 105.
                        String message = "";
                        try {
                            JSONObject result = new JSONObject(response);
                            message = result.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (back != null) {
                            back.callback(105, message);
                        }

                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        if (back != null) {
                            back.callback(105, e.getMessage());
                        }
                    }
                });


    }

    /**
     * Posts online seconds for userId and gameId. An empty reply is dropped, a parsed entry is
     * passed on with its own code, and a network error reports code 0 with an empty message.
     */
    @Override
    public void uploadAccountTimes(Activity activity, String userId, String gameId, long seconds, boolean isLogin, final SdkCallBack callBack) {
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(activity).uploadAccountTimes(userId, gameId, seconds, isLogin), new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {

                if (TextUtils.isEmpty(response)) return;
                UserOnlineTimeEntry entry = new UserOnlineTimeEntry().parseJson(response);
                if (entry != null && callBack != null) {
                    callBack.callback(entry.getCode(), entry);
                }

            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                if (callBack != null) {
                    callBack.callback(0, "");
                }

            }

        });
    }

    /**
     * Forwards params to the float ball unchanged.
     */
    @Override
    public void startLoadVip(Map<String, String> params) {
        FlyingBall.getInstance().startLoadVip(params);
    }


    /**
     * Sends a GET to the simulated-payment url. Only a body exactly equal to success reports code
     * 0 with {}, any other body sends nothing, and a network error reports code 1.
     */
    private void testNotify(String url){
        HttpRequestManager.getInstance().get(url, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                if (Objects.equals(result, "success")&& CallbackResultService.chargeCallBack != null) {
                    CallbackResultService.chargeCallBack.callback(0, "{}");
                }

            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                if (CallbackResultService.chargeCallBack != null) {
                    CallbackResultService.chargeCallBack.callback(1, e.getMessage());
                }
            }
        });
    }

}
