/*
 * Gson model of a server reply: code, msg and a nested Data holding d and ts. It implements
 * IResponse, so code that handles replies can read and set code and msg without the concrete type;
 * getData exists only on this class.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 返回结构 {"code":0,"msg":"","data":{"d":"","ts":""}}，code 为 0 表示成功。
 * code 缺省为 -1，空的返回不算成功。
 */
public class BaseResultInfo implements IResponse {

    /**
     * Gson keeps this default when the reply has no code field, because it builds the object
     * through the no-argument constructor.
     */
    @SerializedName("code")
    private int code = -1;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private Data data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    @Override
    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Includes data through Data.toString, so a logged reply shows both d and ts.
        return "BaseResultInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * d 为数据（ts 不为空时是密文），ts 为解密用的随机串
     */
    public static class Data {
        @SerializedName("d")
        private String d;
        @SerializedName("ts")
        private String ts;

        public String getD() {
            return d;
        }

        public void setD(String d) {
            this.d = d;
        }

        public String getTs() {
            return ts;
        }

        public void setTs(String ts) {
            this.ts = ts;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "d='" + d + '\'' +
                    ", ts='" + ts + '\'' +
                    '}';
        }
    }
}
