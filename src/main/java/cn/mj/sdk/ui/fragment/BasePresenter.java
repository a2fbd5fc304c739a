/*
 * Presenter side of a screen; start begins its work.
 */
package cn.mj.sdk.ui.fragment;

/**
 * A presenter of the MVP pair; start runs once after it is built.
 */
public interface BasePresenter {
    void start();
}
