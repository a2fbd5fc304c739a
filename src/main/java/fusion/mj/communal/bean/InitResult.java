/*
 * Carries an initialization response made of a notice, a ban flag and a debug value, with Gson
 * filling each field from the JSON key named in its annotation. The nested InitNotice holds the
 * notice's content, config, title and type, and callers reach it through getInit_notice.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class InitResult extends BaseResultInfo {
    @SerializedName("init_notice")
    private InitNotice init_notice;
    @SerializedName("isBan")
    private boolean isBan;
    /**
     * An int rather than a boolean; Gson leaves it at 0 when the key is absent from the JSON.
     */
    @SerializedName("is_debug")
    private int is_debug;


    public InitNotice getInit_notice() {
        return init_notice;
    }

    public void setInit_notice(InitNotice init_notice) {
        this.init_notice = init_notice;
    }

    public boolean isBan() {
        return isBan;
    }

    public void setBan(boolean ban) {
        isBan = ban;
    }

    public int getIs_debug() {
        return is_debug;
    }

    public void setIs_debug(int is_debug) {
        this.is_debug = is_debug;
    }

    @Override
    public String toString() {
        return "InitResult{" +
                "init_notice=" + init_notice +
                ", isBan=" + isBan +
                ", is_debug=" + is_debug +
                '}';
    }

    /**
     * An inner (non-static) class, so creating one in code needs an enclosing InitResult instance,
     * as in result.new InitNotice(); its string fields stay null when their keys are missing.
     */
    public class InitNotice{
        @SerializedName("content")
        private String content;
        @SerializedName("notice_cfg")
        private String notice_cfg;
        @SerializedName("title")
        private String title;
        @SerializedName("type_id")
        private String type_id;

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public String getNotice_cfg() {
            return notice_cfg;
        }

        public void setNotice_cfg(String notice_cfg) {
            this.notice_cfg = notice_cfg;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Leaves out notice_cfg, so logs built from this string do not show that value.
         */
        @Override
        public String toString() {
            return "InitNotice{" +
                    "content='" + content + '\'' +
                    ", title='" + title + '\'' +
                    ", type_id='" + type_id + '\'' +
                    '}';
        }
    }
}
