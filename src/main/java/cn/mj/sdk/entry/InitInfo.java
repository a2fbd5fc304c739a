/*
 * Holds the settings a game supplies when initialising the SDK: display and integration flags,
 * identifiers for the game, its package and its channel plan, and two integer coordinates. It is a
 * plain mutable bean. Every setter stores its argument without checks, so fields that are never
 * set keep their Java defaults of false, 0 or null.
 */
package cn.mj.sdk.entry;

/**
 * MjSdk初始化传入信息
 */

public class InitInfo {
    /**
     * 是否开启横屏
     */
    private boolean isLandS;
    /**
     * 是否接入Uion
     */
    private boolean isUion;
    /**
     * 平台分配的游戏 id
     */
    private String pfGameId;
    /**
     * 游戏名称
     */
    private String gameName;
    /**
     * 游戏包名
     */
    private String packageId;
    /**
     * Coordinates stored as given and returned unchanged by getxLocation and getyLocation; both
     * are 0 until set.
     */
    private int xLocation;
    private int yLocation;
    /*投放渠道id*/
    private String planId;

    /*appid*/

    public String getAppid() {
        // Reads the appid field, which is declared below these accessors; Java allows a field to
        // follow the methods that use it.
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    private String appid;

    public int getxLocation() {
        return xLocation;
    }

    public void setxLocation(int xLocation) {
        this.xLocation = xLocation;
    }

    /**
     * 获取 是否开启横屏
     *
     * @return true 为横屏
     * false 为竖屏
     */
    public boolean isLandS() {
        return isLandS;
    }

    /**
     * 设置 是否开启横屏
     *
     * @param landS true 为横屏，false 为竖屏
     */
    public void setLandS(boolean landS) {
        // The setter drops the "is" prefix while the field keeps it, following the JavaBean naming
        // for boolean properties.
        isLandS = landS;
    }

    /**
     * 获取 是否接入UION
     *
     * @return true 已接入
     * false 未接入
     */
    public boolean isUion() {
        return isUion;
    }

    /**
     * 设置 是否接入UION
     *
     * @param uion true 已接入
     *             false 未接入
     */
    public void setUion(boolean uion) {
        isUion = uion;
    }

    /**
     * 获取 游戏在平台的 id
     *
     * @return 游戏 id
     */
    public String getGameId() {
        return pfGameId;
    }

    /**
     * 设置 游戏在平台的 id
     *
     * @param pfGameId id
     */
    public void setGameId(String pfGameId) {
        this.pfGameId = pfGameId;
    }

    /**
     * 获取 游戏名
     *
     * @return 游戏名
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * 设置 游戏名
     *
     * @param gameName 游戏名
     */
    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * 获取 包名
     *
     * @return 包名
     */
    public String getPackageId() {
        return packageId;
    }

    /**
     * 设置 包名
     *
     * @param packageId 包名
     */
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getyLocation() {
        return yLocation;
    }

    public void setyLocation(int yLocation) {
        this.yLocation = yLocation;
    }

    public String getPlanId() {
        return planId;
    }

    /**
     * planId stays null until this is called.
     */
    public void setPlanId(String planId) {
        this.planId = planId;
    }
}
