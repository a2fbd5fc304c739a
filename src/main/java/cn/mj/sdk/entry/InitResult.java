/*
 * Turns the SDK's initialisation response into an object of switches, URLs, logo addresses and
 * optional update and payment settings. parseJson reads the outer code. On code 0 it decrypts
 * data.d with a key derived from data.ts and copies the values of the decrypted JSON into the
 * fields; on any other code it keeps only an error message. Getters and a few public fields expose
 * the values afterwards. The field initialisers are what a non-zero-code result keeps.
 */
package cn.mj.sdk.entry;

import android.text.TextUtils;

import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Encryption;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.StrUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * MjSdk 初始化所返回的信息实体类
 */

public class InitResult {
    private int code;
    private String message;
    private String gmUrl;
    private String helpUrl;
    private String forgetUrl;
    private int phoneLoginCfg;
    /**
     * nomalLoginCfg, accectCheck and can_register start at 1, matching the optInt fallbacks in
     * parseJson, so a failure result reports the same values as a success without those keys.
     */
    private int nomalLoginCfg = 1; //正常登录方式 开关设置
    private int regAutoPwdCfg;//自动账号密码注册 开关设置
    private int regUiCfg;
    private String agreementUrl;
    private String policyUrl;
    private LoginNotice loginNotice;
    private InitNotice initNotice;
    private FloatAd floatAd;
    private List<FloatMenu> floatMenus;
    private int phoneAuth; //是否开启身份验证
    private int data_push; // 是否开启 Topic 的上报
    private int quick_register; //控制游客注册开关，0 为关，1为开启 (默认关闭)
    private int accectCheck = 1;
    private int can_register = 1; //控制注册开关，0 为关，1为开启 (默认开启)
    private int alauth_login_cfg; //控制支付宝登录开关，0 为关，1为开启 (默认关闭)
    private int weichat_login_cfg; //控制微信登录开关，0 为关，1为开启 (默认开启)
    private int taptap_login_cfg;//控制taptap登录开关，0 为关，1为开启 (默认开启)
    /**
     * Apart from location, these public fields are set only inside the pay_cfg branch of
     * parseJson. Without pay_cfg, updateInfo, prompt and channelMessages stay null and userSft
     * stays 0.
     */
    public UpdateInfo updateInfo;
    public String prompt;
    public String channelMessages;
    public int userSft;
    public String location="2";
    private String isdisplay;

    private String light_logo;
    private String dark_logo;
    private String login_logo;//开屏图/登录页logo(默认登陆logo)
    private String left_logo;
    private String right_logo;//后台配置浮点
    private String hide_gif;
    private String show_gif;//后台配置浮点
    /**
     * Starts at 2, the same value parseJson falls back to when float_type is absent.
     */
    private int float_type=2;//后台配置浮点

    /*
     是否显示角标
      */
    private int hongbao;


    public InitNotice getInitNotice() {
        return initNotice;
    }

    public LoginNotice getLoginNotice() {
        return loginNotice;
    }

    public List<FloatMenu> getFloatMenus() {
        return floatMenus;
    }

    public int getPhoneLoginCfg() {
        return phoneLoginCfg;
    }

    public int getNomalLoginCfg() {
        return nomalLoginCfg;
    }

    public int getRegAutoPwdCfg() {
        return regAutoPwdCfg;
    }

    public int getRegUiCfg() {
        return regUiCfg;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public FloatAd getFloatAd() {
        return floatAd;
    }

    public int getPhoneAuth() {
        return phoneAuth;
    }

    public int getData_push() {
        return data_push;
    }

    public int getQuick_register() {
        return quick_register;
    }

    public int getHongbao() {
        return hongbao;
    }

    public int getAccectCheck() {
        return accectCheck;
    }

    /*
    控制注册开关
     */
    public int getCanRegister() {
        return can_register;
    }

    /*
    控制 taptap 是否显示
     */
    public int getTaptap_login_cfg() {
        return taptap_login_cfg;
    }
    /*
    控制微信登录的显示与隐藏
     */
    public int getWeichat_login_cfg() {
        return weichat_login_cfg;
    }
    /*
    控制 支付宝登录 是否显示
    */
    public int getAlauth_login_cfg() {
        return alauth_login_cfg;
    }

    /*
    解析对应data
    */
    public static InitResult parseJson(String data) {
        // Returns null for null or empty input and for any exception, such as malformed JSON, a
        // missing required key or failed decryption. Otherwise it returns a result whose code
        // tells success (0) from failure.
        InitResult result = null;
        try {
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            JSONObject jobj = new JSONObject(data);
            result = new InitResult();
            // getInt throws when code is missing, so that input ends in the catch below and
            // returns null.
            result.code = jobj.getInt("code");
            if (result.code == 0) {//成功
                JSONObject json_data = jobj.getJSONObject("data");
                String content = json_data.getString("d");
                // The key comes from ts: its MD5 string is doubled and passed to
                // StrUtil.getEvenStr. For example, if the MD5 string were "a1b2", getEvenStr would
                // receive "a1b2a1b2". Both ts and d are required.
                String tsMd5 = EncoderUtil.encodeByMD5(json_data.getString("ts"));
                String evenStr = StrUtil.getEvenStr(tsMd5 + tsMd5);
                content = Encryption.decrypt(content, evenStr);
                JSONObject obj = new JSONObject(content);
                // opt reads fall back to the given default when a key is missing. get reads, such
                // as reg_ui_cfg and the URL keys below, throw instead and make the whole call
                // return null.
                result.phoneLoginCfg = obj.optInt("phone_login_cfg", 1);
                result.nomalLoginCfg = obj.optInt("nomal_login_cfg", 1);
                result.regAutoPwdCfg = obj.optInt("reg_auto_passwd_cfg", 1);
                result.regUiCfg = obj.getInt("reg_ui_cfg");
                result.policyUrl = obj.getString("zhengce_url");
                result.agreementUrl = obj.getString("xieyi_url");
                result.accectCheck = obj.optInt("accect_check", 1);
                result.helpUrl = obj.getString("help_url");
                result.forgetUrl = obj.getString("forget_url");
                result.gmUrl = obj.getString("gm_url");
                result.hongbao = obj.optInt("hongbao", 0);
                // 解析支付配置及更新信息
                if (obj.has("pay_cfg") && !TextUtils.isEmpty(obj.getString("pay_cfg"))) {
                    result.updateInfo = new UpdateInfo();
                    result.updateInfo.needUpdate = obj.getJSONObject("pay_cfg").getJSONObject("pay_mod").getBoolean("state");
                    Logger.d("pay_cfg:" + obj.getJSONObject("pay_cfg").toString());
                    Logger.d("result.updateInfo.needUpdate:" + result.updateInfo.needUpdate);
                    // Version details are read only when state is true. Otherwise updateInfo
                    // exists with needUpdate false and its other fields unset.
                    if (result.updateInfo.needUpdate) {
                        result.updateInfo.code = obj.getJSONObject("pay_cfg").getJSONObject("pay_mod").getInt("version");
                        result.updateInfo.updateUrl = obj.getJSONObject("pay_cfg").getJSONObject("pay_mod").getString("update_url");
                        result.updateInfo.updateContent = obj.getJSONObject("pay_cfg").getJSONObject("pay_mod").getString("content");
                        result.updateInfo.updateVersionName = obj.getJSONObject("pay_cfg").getJSONObject("pay_mod").getString("version_name");
                        result.updateInfo.fileName = obj.getJSONObject("pay_cfg").getJSONObject("pay_mod").getString("file_name");
                    }
                    result.prompt = obj.getJSONObject("pay_cfg").getString("prompt");
                    // use_sft is optional and becomes 0 when absent.
                    result.userSft = obj.getJSONObject("pay_cfg").optInt("use_sft");
                    // The list array is kept as JSON text rather than parsed here.
                    result.channelMessages = obj.getJSONObject("pay_cfg").getJSONArray("list").toString();
                }
                // These three keys are required. A missing one makes parseJson return null even
                // though earlier fields were already read.
                result.phoneAuth = obj.getInt("phone_auth");
                result.data_push = obj.getInt("data_push");
                result.quick_register = obj.getInt("quick_register");
                result.can_register = obj.optInt("can_register", 1);
                result.alauth_login_cfg = obj.optInt("alauth_login_cfg", 0);
                result.weichat_login_cfg = obj.optInt("weichat_login_cfg", 1);
                result.taptap_login_cfg = obj.optInt("taptap_login_cfg", 1);
                // isdisplay falls back to "0" and location to "2". The logo and gif addresses
                // below fall back to an empty string when absent.
                result.isdisplay=obj.optString("isdisplay","0");
                result.location=obj.optString("location","2");
                //添加logo的参数
                result.light_logo=obj.optString("light_logo","");
                result.dark_logo=obj.optString("dark_logo","");
                result.login_logo=obj.optString("login_logo","");
                result.left_logo=obj.optString("left_logo","");
                result.right_logo=obj.optString("right_logo","");
                result.hide_gif=obj.optString("hide_gif","");
                result.show_gif=obj.optString("show_gif","");
                result.float_type=obj.optInt("float_type",2);
            } else {//失败
                // The raw data is parsed again to read data.message. Any failure there, such as a
                // missing data object, falls back to a fixed message, so a non-zero code always
                // ends with a non-null message.
                try {
                    JSONObject json_data = new JSONObject(data).getJSONObject("data");
                    result.message = json_data.getString("message");
                } catch (Exception e) {
                    result.message = "游戏缺少配置信息，请联系游戏运营配置！~";
                }
            }
            return result;
        } catch (Exception e) { // also d that does not decrypt (null)
            e.printStackTrace();
            return null;
        }
    }
    public String getHelpUrl() {
        return helpUrl;
    }

    public String getForgetUrl() {
        return forgetUrl;
    }
    public String getGmUrl() {
        return gmUrl;
    }

    public String getIsdisplay() {
        return isdisplay;
    }
    /*默认logo*/
    public String getLight_logo() {
        return light_logo;
    }
    /*横屏logo*/
    public String getDark_logo() {
        return dark_logo;
    }
    /*登录页logo*/
    public String getLogin_logo() {
        return login_logo;
    }
    /*角标地址*/
    public String getLeft_logo() {
        return left_logo;
    }
    /*滚动条地址*/
    public String getRight_logo() {
        return right_logo;
    }
    /*滚动条配置gif*/
    public String getHide_gif() {
        return hide_gif;
    }

    public String getShow_gif() {
        return show_gif;
    }

    public int getFloat_type() {
        return float_type;
    }

    /**
     * Returns the same value as the public location field.
     */
    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "InitResult{" +
                "initNotice=" + initNotice +
                ", loginNotice=" + loginNotice +
                ", floatAd=" + floatAd +
                ", phoneLoginCfg=" + phoneLoginCfg +
                ", regAutoPwdCfg=" + regAutoPwdCfg +
                ", regUiCfg=" + regUiCfg +
                ", policyUrl='" + policyUrl + '\'' +
                ", agreementUrl='" + agreementUrl + '\'' +
                ", helpUrl='" + helpUrl + '\'' +
                ", forgetUrl='" + forgetUrl + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", phoneAuth=" + phoneAuth +
                ", data_push=" + data_push +
                ", quick_register=" + quick_register +
                ", updateInfo=" + updateInfo +
                ", prompt='" + prompt + '\'' +
                ", channelMessages='" + channelMessages + '\'' +
                ", userSft=" + userSft +
                ", location='" + location + '\'' +
                ", isdisplay='" + isdisplay + '\'' +
                ", light_logo='" + light_logo + '\'' +
                ", dark_logo='" + dark_logo + '\'' +
                ", login_logo='" + login_logo + '\'' +
                ", left_logo='" + left_logo + '\'' +
                ", right_logo='" + right_logo + '\'' +
                ", hide_gif='" + hide_gif + '\'' +
                ", show_gif='" + show_gif + '\'' +
                ", hongbao=" + hongbao +
                '}';
    }
}
