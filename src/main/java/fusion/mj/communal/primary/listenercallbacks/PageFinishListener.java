/*
 * Callback with one no-argument method, pageFinish, for a page that has closed.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 页面关闭回调
 */
public interface PageFinishListener {
    void pageFinish();
}
