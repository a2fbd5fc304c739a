/*
 * Common reply contract: code and msg accessors, and a setter for the Data body.
 */
package fusion.mj.communal.bean;

/**
 * 服务端返回的统一结构：code、msg 与 data
 */
public interface IResponse {
    int getCode();

    void setCode(int code);

    String getMsg();

    void setMsg(String msg);

    void setData(BaseResultInfo.Data data);
}
