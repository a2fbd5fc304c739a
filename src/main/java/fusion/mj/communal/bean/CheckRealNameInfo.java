package fusion.mj.communal.bean;

/**
 * 游戏传入的实名查询参数，只做透传
 */
public class CheckRealNameInfo {
}
