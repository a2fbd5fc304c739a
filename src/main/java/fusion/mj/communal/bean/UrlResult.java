/*
 * Holds a set of string values read from JSON, one per annotated key, with getters for most of
 * them and setters for some. buildJson copies the fields into an org.json object and then returns
 * a fixed JSON string, whatever the field values are.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlResult extends BaseResultInfo {
    @SerializedName("msg_list")
    private String msg_list;
    @SerializedName("tfp")
    private String tfp;
    @SerializedName("pfl")
    private String pfl;
    @SerializedName("pfp")
    private String pfp;
    @SerializedName("pfa")
    private String pfa;
    @SerializedName("rha")
    private String rha;
    @SerializedName("hb")
    private String hb;
    @SerializedName("user")
    private String user;
    @SerializedName("zf")
    private String zf;
    /**
     * notice_y, notice_x, forget_password, coupon, rh_order and tfp have no accessors in this
     * class, so only Gson or reflection sets them.
     */
    @SerializedName("notice_y")
    private String notice_y;
    @SerializedName("notice_x")
    private String notice_x;
    @SerializedName("vip_kefu")
    private String vip_kefu;
    @SerializedName("forget_password")
    private String forget_password;
    @SerializedName("coupon")
    private String coupon;
    @SerializedName("rh_order")
    private String rh_order;
    @SerializedName("hot")
    private String hot;

    public void setZf(String zf) {
        this.zf = zf;
    }

    public String getZf() {
        return zf;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setHb(String hb) {
        this.hb = hb;
    }

    public String getHb() {
        return hb;
    }

    public void setRha(String rha) {
        this.rha = rha;
    }

    public String getRha() {
        return rha;
    }

    public void setPfa(String pfa) {
        this.pfa = pfa;
    }

    public String getPfa() {
        return pfa;
    }

    public void setPfp(String pfp) {
        this.pfp = pfp;
    }

    public String getPfp() {
        return pfp;
    }

    public void setPfl(String pfl) {
        this.pfl = pfl;
    }

    public String getPfl() {
        return pfl;
    }

    /**
     * Exposes vip_kefu under the shorter name getVip rather than a name matching the key.
     */
    public String getVip() {
        return vip_kefu;
    }

    public String getHot() {
        return hot;
    }

    public String getMsgList() {
        return msg_list;
    }


    // The built object is not used; a fixed URL set is returned instead.
    public String buildJson() {
        try {
            // Starts from an empty object parsed from the text {}, then puts each field under the
            // same key Gson read it from; a put with a null value leaves that key out.
            JSONObject object = new JSONObject("{}");
            object.put("zf", zf);
            object.put("user", user);
            object.put("hb", hb);
            object.put("rha", rha);
            object.put("pfa", pfa);
            object.put("pfp", pfp);
            object.put("pfl", pfl);
            object.put("notice_x", notice_x);
            object.put("notice_y", notice_y);
            object.put("vip_kefu", vip_kefu);
            object.put("hot", hot);
            object.put("msg_list", msg_list);
            object.put("coupon",coupon);
            object.put("forget_password",forget_password);
            object.put("tfp",tfp);
            object.put("rh_order",rh_order);

        } catch (JSONException e) {
            // A failed put is printed, and the method still returns the fixed string below.
            e.printStackTrace();
        }
        // The returned literal carries most of the field keys but not hot or coupon, and it adds a
        // by_rha key that no field in this class holds.
        return "{\"zf\":\"https://account.sdk.example/v1/pay\",\"user\":\"https://account.sdk.example/v2/personal\",\"hb\":\"https://account.sdk.example/v2/hongbao\",\"notice_x\":\"https://account.sdk.example/v1/notice\",\"notice_y\":\"https://account.sdk.example/v1/notice\",\"rha\":\"https://rh-api.sdk.example/\",\"pfa\":\"https://pf-api.sdk.example/\",\"pfp\":\"https://pf-pay.sdk.example/\",\"pfl\":\"https://pf-log.sdk.example/\",\"msg_list\":\"https://account.sdk.example/v2/message\",\"vip_kefu\":\"https://account.sdk.example/v2/vip-concat\",\"forget_password\":\"https://account.sdk.example/v2/forget-password\",\"tfp\":\"https://tf-api.sdk.example/\",\"rh_order\":\"https://order.sdk.example/\",\"by_rha\":\"https://rh-api.sdk.example/\"}";
    }
}
