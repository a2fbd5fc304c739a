package cn.mj.sdk.entry;

/**
 * 悬浮球菜单项
 */
public class FloatMenu {
}
