/*
 * View side of an MVP screen, generic in its presenter type.
 */
package cn.mj.sdk.ui.fragment;

/**
 * A screen of the MVP pair: its presenter hands itself over with setPresenter, and close ends
 * the screen.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);

    void close();
}
