/*
 * Holds the user data a server returns after login, filled by Gson from the annotated keys,
 * including an ext map of string pairs and a channel id. The copy constructor builds a second
 * instance carrying the same login values, and the setters let those values be changed afterwards.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ServerLoginResult extends BaseResultInfo {

    @SerializedName("user_id")
    private String user_id;
    @SerializedName("guid")
    private String guid;
    /**
     * Starts at -1, so a result whose JSON lacks f_channel_id keeps -1, which can be told apart
     * from a real id of 0.
     */
    @SerializedName("f_channel_id")
    private int f_channel_id=-1;

    @SerializedName("ext")
    private Map<String, String> ext;
    @SerializedName("cp_ext")
    private String cp_ext;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("new_sign")
    private String new_sign;

    @SerializedName("age")
    private String age;
    @SerializedName("adultStatus")
    private String adultStatus;
    @SerializedName("isVisitors")
    private String isVisitors;

    @SerializedName("f_channel")
    private String f_channel;

    /**
     * Gson uses this no-argument constructor, so field initializers such as f_channel_id = -1 take
     * effect during deserialization.
     */
    public ServerLoginResult(){

    }

    /**
     * Copies only the fields declared in this class. The ext map is shared by reference, so
     * changing its entries through one instance changes them in the other. Inherited fields keep
     * whatever the superclass constructor sets.
     */
    public ServerLoginResult(ServerLoginResult loginResult){
        user_id = loginResult.user_id;
        guid = loginResult.guid;
        ext = loginResult.ext;
        cp_ext = loginResult.cp_ext;
        timestamp = loginResult.timestamp;
        new_sign = loginResult.new_sign;
        age = loginResult.age;
        adultStatus = loginResult.adultStatus;
        isVisitors = loginResult.isVisitors;
        f_channel = loginResult.f_channel;
        f_channel_id = loginResult.f_channel_id;
    }

    public String getAdultStatus() {
        return adultStatus;
    }

    public void setAdultStatus(String adultStatus) {
        this.adultStatus = adultStatus;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCp_ext() {
        return cp_ext;
    }

    public void setCp_ext(String cp_ext) {
        this.cp_ext = cp_ext;
    }

    /**
     * Returns the stored map itself, so a caller that modifies it changes this result.
     */
    public Map<String, String> getExt() {
        return ext;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNew_sign() {
        return new_sign;
    }

    public void setNew_sign(String new_sign) {
        this.new_sign = new_sign;
    }

    public String getIsVisitors() {
        return isVisitors;
    }

    public void setIsVisitors(String isVisitors) {
        this.isVisitors = isVisitors;
    }

    public String getF_channel() {
        return f_channel;
    }

    public int getF_channel_id() {
        return f_channel_id;
    }

    public void setF_channel_id(int f_channel_id) {
        this.f_channel_id = f_channel_id;
    }

    public void setF_channel(String f_channel) {
        this.f_channel = f_channel;
    }

    /**
     * Omits age, f_channel and f_channel_id.
     */
    @Override
    public String toString() {
        return "ServerLoginResult{" +
                "user_id='" + user_id + '\'' +
                ", guid='" + guid + '\'' +
                ", ext=" + ext +
                ", cp_ext='" + cp_ext + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", new_sign='" + new_sign + '\'' +
                ", adultStatus='" + adultStatus + '\'' +
                ", isVisitors='" + isVisitors + '\'' +
                '}';
    }
}
