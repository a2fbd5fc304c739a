/*
 * Lifecycle contract: show on an activity, hide, apply a new FloatViewConfig, then release.
 */
package cn.mj.sdk.ui.floatView;

import android.app.Activity;

/**
 * 悬浮球视图，由FloatBallService统一显示、隐藏、更新和回收。
 */
public interface IFloatView {

    void displayFull(Activity activity);

    void disappear();

    void updateConfig(FloatViewConfig config);

    void recycle();
}
