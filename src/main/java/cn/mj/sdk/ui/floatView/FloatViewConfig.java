/*
 * Holds one floating ball's settings: its size, its placement, image paths for its states, two gif
 * paths, the png/gif choice flag and a free-form extra string. FlyingBall builds instances from
 * server data, and FloatBallService reads them. For non-VIP keys, the service picks the png view
 * when float_type is 1 or either gif path is empty. The fields are public and are also exposed
 * through getters and setters, so both styles reach the same values.
 */
package cn.mj.sdk.ui.floatView;

public class FloatViewConfig {
    /**
     * 悬浮球尺寸
     */
    public int ballSize = 42;

    public String fullPath;//全屏悬浮球背景图
    public String touchPath;//收缩后悬浮球背景图
    public String rightPath;//展开后悬浮球背景图
    public String leftPath;//展开后悬浮球背景图
    public String topPath;//展开后悬浮球背景图
    public String bottomtPath;

    /*gif图路径*/
    public String showGifPath;
    public String hideGifPath;

    /**
     * 悬浮球显示位置
     */
    public int alignInParent = 2 ;

    /**
     * 悬浮球类型，为1时使用png图
     */
    public int float_type = 2;

    /**
     * 附加参数
     */
    public String otherParams;


    /**
     * 悬浮球构造器（带gif图）
     *@param hideGifPath     自定义悬浮球隐藏gif图
     * @param showGifPath   自定义悬浮球全屏gif图
     */
    public FloatViewConfig(int ballSize, int alignInParent, String showGifPath, String hideGifPath, String otherParams) {
        // Leaves every png path null and float_type at its default of 2. The gif view is therefore
        // chosen only if both gif paths are non-empty.
        this.ballSize = ballSize;
        this.alignInParent = alignInParent;
        this.showGifPath = showGifPath;
        this.hideGifPath = hideGifPath;
        this.otherParams = otherParams;
    }




    /**
     * 悬浮球构造器（带png图）
     */

    public FloatViewConfig(int ballSize, int alignInParent, String fullPath, String touchPath, String rightPath, String leftPath, String topPath, String bottomPath,String otherParams) {
        // Leaves both gif paths null, so for non-VIP keys FloatBallService always builds the png
        // view from this config. float_type keeps its default of 2.
        this.ballSize = ballSize;
        this.alignInParent = alignInParent;
        this.fullPath = fullPath;
        this.touchPath = touchPath;
        this.rightPath = rightPath;
        this.leftPath = leftPath;
        this.topPath = topPath;
        this.bottomtPath = bottomPath;
        this.otherParams = otherParams;
    }

    /**
     * Takes the four side paths in the order left, top, right, bottom. The png constructor takes
     * them as right, left, top, bottom, so callers must match whichever constructor they use. This
     * is the only constructor that sets float_type.
     */
    public FloatViewConfig(int ballSize, int alignInParent, String fullPath, String touchPath, String leftPath, String topPath, String rightPath, String bottomPath, String showGifPath, String hideGifPath,int float_type, String otherParams) {
        this.ballSize = ballSize;
        this.alignInParent = alignInParent;
        this.fullPath = fullPath;
        this.touchPath = touchPath;
        this.leftPath = leftPath;
        this.topPath = topPath;
        this.rightPath = rightPath;
        this.bottomtPath = bottomPath;
        this.showGifPath = showGifPath;
        this.hideGifPath = hideGifPath;
        this.float_type = float_type;
        this.otherParams = otherParams;
    }

    /**
     * 以下是悬浮球四种状态的配置相关path图片
     *
     */


    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getTouchPath() {
        return touchPath;
    }

    public void setTouchPath(String touchPath) {
        this.touchPath = touchPath;
    }

    public String getRightPath() {
        return rightPath;
    }

    public void setRightPath(String rightPath) {
        this.rightPath = rightPath;
    }

    public String getLeftPath() {
        return leftPath;
    }

    public void setLeftPath(String leftPath) {
        this.leftPath = leftPath;
    }

    public String getTopPath() {
        return topPath;
    }

    public void setTopPath(String topPath) {
        this.topPath = topPath;
    }

    public String getBottomtPath() {
        return bottomtPath;
    }

    public void setBottomtPath(String bottomtPath) {
        this.bottomtPath = bottomtPath;
    }

    public int getBallSize() {
        return ballSize;
    }
    public String getOtherParams(){return otherParams;}

}
