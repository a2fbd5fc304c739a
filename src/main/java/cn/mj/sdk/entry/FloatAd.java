package cn.mj.sdk.entry;

/**
 * 悬浮球广告
 */
public class FloatAd {
}
