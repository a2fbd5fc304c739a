/*
 * getNetType only returns WIFI, MOBILE or NONE, and AUTO is used only as a subscription filter.
 */
package fusion.mj.communal.net.check;

/**
 * 网络类型，AUTO 表示接收所有变化
 */
public enum NetType {
    AUTO,
    WIFI,
    MOBILE,
    NONE
}
