/*
 * Mutable public fields, defaulting to false, 0 and null until they are assigned.
 */
package cn.mj.sdk.entry;

/**
 * 更新信息 (filled from init's pay_cfg.pay_mod)
 */
public class UpdateInfo {
	public boolean needUpdate;
	public int code;
	public String updateUrl;
	public String updateContent;
	public String updateVersionName;
	public String fileName;
}
