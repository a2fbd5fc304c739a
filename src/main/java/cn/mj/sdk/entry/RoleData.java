package cn.mj.sdk.entry;

/**
 * 角色信息
 */
public class RoleData {
}
