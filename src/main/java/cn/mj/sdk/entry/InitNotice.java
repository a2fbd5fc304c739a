package cn.mj.sdk.entry;

/**
 * 初始化公告
 */
public class InitNotice {
}
