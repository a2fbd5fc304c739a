/*
 * Holds protocol and privacy text read from JSON, along with a title, a description and two int
 * values. Only the strings have setters, so is_open and is_login can be filled only through
 * deserialization or reflection.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class ProtocolInfo extends BaseResultInfo {

    @SerializedName("be_protocol")
    private String be_protocol;
    @SerializedName("be_privacy")
    private String be_privacy;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    /**
     * Defaults to 0, which getIs_open returns when the JSON omits the key.
     */
    @SerializedName("is_open")
    private int is_open = 0;
    /**
     * Also defaults to 0, which getIs_login returns when the key is absent.
     */
    @SerializedName("is_login")
    private int is_login = 0;

    public String getBe_protocol() {
        return be_protocol;
    }

    public void setBe_protocol(String be_protocol) {
        this.be_protocol = be_protocol;
    }

    public String getBe_privacy() {
        return be_privacy;
    }

    public void setBe_privacy(String be_privacy) {
        this.be_privacy = be_privacy;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIs_open() {
        return is_open;
    }

    public int getIs_login() {
        return is_login;
    }

    @Override
    public String toString() {
        return "ProtocolInfo{" +
                "be_protocol='" + be_protocol + '\'' +
                ", be_privacy='" + be_privacy + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", is_open=" + is_open +
                ", is_login=" + is_login +
                '}';
    }
}
