/*
 * Shared logic for login and registration presenters: it validates form fields, unwraps and
 * decrypts server replies, and reports outcomes through CallbackResultService.loginCallBack. A
 * successful login goes through callBackLoginResult. That method may first detour to the
 * bind-phone screen when the session has no mobile number and riskTipsCfg asks for it. Only when
 * no detour happens is the view closed and the callback fired. State lives in
 * CallbackResultService's static fields and in default SharedPreferences, where the once-a-day
 * check stores its date.
 */
package cn.mj.sdk.ui.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.fragment.BaseView;
import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Encryption;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.StrUtil;
import cn.mj.sdk.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAccountPresenter {
    BaseView baseView;

    public BaseAccountPresenter(BaseView baseView){
        this.baseView = baseView;
    }

    /**
     * Defaults to allowing the bind-phone detour.
     */
    public void callBackLoginResult(){
        callBackLoginResult(true,true);
    }

    public void callBackLoginResult(boolean showBindPhone,boolean riskShow) {
        //判断是否要显示绑定手机号界面
        if (riskShow && baseView instanceof BaseFragment && CallbackResultService.mSession != null && TextUtils.isEmpty(CallbackResultService.mSession.mobile)) {
            // The host activity is cast to LoginActivity to get the container id, so this path
            // assumes that host. Returning here skips both close() and the login callback, so the
            // host hears nothing from this call.
            if(checkBindPhone(((BaseFragment)baseView).getContext())) {
                FragmentActivity activity = ((BaseFragment) baseView).getActivity();
                if(activity != null) {
                    int contentId = ((LoginActivity) activity).getContentId();
                    BRouter.get().jump(activity, contentId, "bindphone", null);
                }
                return;
            }
        }

        if(baseView != null) {
            baseView.close();
        }

        // Success needs both a session and a callback, and isLogin is set only on this path. With
        // no session the callback gets code 1 and nulls. With no callback nothing is reported.
        if (CallbackResultService.mSession != null && CallbackResultService.loginCallBack != null) {
            CallbackResultService.loginCallBack.callback(0, CallbackResultService.mSession.oldId + "", CallbackResultService.mSession.timestamp, CallbackResultService.mSession.sign, "登录成功",CallbackResultService.mSession.age,CallbackResultService.mSession.realNameStatus, CallbackResultService.mSession.isVisitor);
            CallbackResultService.isLogin = true;
        } else {
            if (CallbackResultService.loginCallBack != null) {
                CallbackResultService.loginCallBack.callback(1, null, null, null, "登录失败",0,0, 1);
            }
        }
    }

    public void callBackLoginResultWithFail(int code,String msg) {
        if (CallbackResultService.loginCallBack != null) {
            CallbackResultService.loginCallBack.callback(code, null, null, null, msg,0,0, 1);
        }
    }

    boolean checkBindPhone(Context context) {
        if (CallbackResultService.mSession != null &&
                CallbackResultService.mSession.riskTipsCfg != null) {
            try {
                // A missing mode or showtype key throws JSONException, which is handled below by
                // returning false, so no prompt is shown.
                int mode = CallbackResultService.mSession.riskTipsCfg.getInt("mode");//1开 0关
                int showtype = CallbackResultService.mSession.riskTipsCfg.getInt("showtype");//0仅当天首次 1每次都弹窗
                if (mode == 0)//关闭该功能
                    return false;
                // Any showtype other than 0 prompts on every login. The once-a-day check writes
                // today's date as a side effect, so calling this uses up the day's prompt.
                if (showtype == 0) {
                    if (isTodayFirstLogin(context))
                        return true;
                    return false;
                } else
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 判断是否当天首次登录
     *
     * @return 是否首次登录
     */
    private boolean isTodayFirstLogin(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Days are compared as yyyy-MM-dd strings in the device's default time zone, so passing
        // local midnight counts as a new day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String loginTime = dateFormat.format(new Date());
        // Trace: on the first ever run, lastTime defaults to today and todayFirst to true, so it
        // stores false and returns true. A second call that day returns false. The next day
        // lastTime differs, so the date is rewritten and it returns true. todayFirst is already
        // false, so later calls that day return false.
        String lastTime = sp.getString("lastTime", loginTime);
        boolean todayFirst = sp.getBoolean("todayFirst", true);
        Logger.d("lastTime:" + lastTime + ",todayTime:" + loginTime);
        if (lastTime.equals(loginTime)) {
            //如果是第一次 说明当天首次登录
            if (todayFirst) {
                editor.putBoolean("todayFirst", false);
                editor.putString("lastTime", loginTime);
                editor.apply();
                return true;
            } else
                return false;
        } else {
            editor.putString("lastTime", loginTime);
            editor.apply();
            return true;
        }
    }


    //姓名与身份证号码验证
    protected Pair<Boolean,String> realNameAndIdNumberValidation(String realName,String idNumber){
        if (TextUtils.isEmpty(realName)) {
            return new Pair<>(false,"姓名不能为空");
        }else if(TextUtils.isEmpty(idNumber)){
            return new Pair<>(false,"身份证号不能为空");
        }else if (!Utils.idNumberValidation(idNumber)) {
            return new Pair<>(false,"身份证格式错误");
        }
        return new Pair<>(true,"成功");
    }

    //手机号验证
    protected Pair<Boolean,String> phoneValidation(String phone){
        if (TextUtils.isEmpty(phone)) {
            return new Pair<>(false,"手机号不能为空");
        }else if(!Utils.phoneValidation(phone)){
            return new Pair<>(false,"手机号格式错误");
        }
        return new Pair<>(true,"成功");
    }

    //手机号,验证码验证
    protected Pair<Boolean,String> phoneAndCodeValidation(String phone,String code){
        Pair<Boolean, String> result = phoneValidation(phone);
        if (!result.first){
            return new Pair<>(false,result.second);
        }else if(TextUtils.isEmpty(code)){
            return new Pair<>(false,"验证码不能为空");
        }
        return new Pair<>(true,"成功");
    }

    //用户名,密码验证  本界面使用regType
    protected Pair<Boolean,String> userNameAndPasswordValidation(int regType,String userName,String password){
        if (TextUtils.isEmpty(userName)) {
            return new Pair<>(false,"用户名不能为空");
        }else if (TextUtils.isEmpty(password)){
            return new Pair<>(false,"密码不能为空");
        }else if ("_".equals(String.valueOf(userName.charAt(0)))){
            return new Pair<>(false,"用户名不能以_开头");
        }

        // regType 0 or 6 applies Utils' login username check; every other value uses its
        // registration check.
        if(regType == 0 || regType==6){
            //登录
            if(!Utils.usernameValidationForLogin(userName))
                return new Pair<>(false,"用户名需为5-20位字母或数字");

        }else{
            //注册
            if(!Utils.usernameValidationForRegister(userName))
                return new Pair<>(false,"用户名需为5-20位字母与数字组合");
        }
        if(!Utils.passwordValidation(password))
            return new Pair<>(false,"登录密码需为6-20位字母或数字");

        return new Pair<>(true,"成功");
    }

    //解析返回结果
    protected Pair<Boolean,String> decryptResult(String result){
        // A reply with code 0 returns the decrypted data string, and any other code returns the
        // server's msg. A malformed body or missing field yields false with the JSON error
        // message.
        if (TextUtils.isEmpty(result)){
            return new Pair<>(false,"空的返回");
        }
        try {
            JSONObject jo = new JSONObject(result);
            int code = jo.getInt("code");
            if(code != 0){
                String msg = jo.getString("msg");
                return new Pair<>(false,msg);
            }
            // The raw string is parsed again inside decryptResponseResult, which reads data.d and
            // data.ts.
            String response = decryptResponseResult(result);
            return new Pair<>(true,response);
        } catch (JSONException e) {
            e.printStackTrace();
            return new Pair<>(false,e.getMessage());
        }
    }


    public String decryptResponseResult(String response) throws JSONException {
        JSONObject jObject = new JSONObject(response);
        JSONObject dataObject = jObject.getJSONObject("data");

        String d = dataObject.getString("d");
        String ts = dataObject.getString("ts");
        // The key comes from ts alone: its MD5 string is doubled and passed to StrUtil.getEvenStr,
        // and Encryption.decrypt then applies it to d. Throws JSONException if data, d or ts is
        // missing.
        String encodeByMD5 = EncoderUtil.encodeByMD5(ts);
        String key = StrUtil.getEvenStr(encodeByMD5 + encodeByMD5);
        String decrypt = Encryption.decrypt(d, key);
        Logger.d("返回数据: "+decrypt);
        return decrypt;
    }
}
