/*
 * Implemented by fragments that BackHandlerHelper should ask first on a back press.
 */
package cn.mj.sdk.ui.fragment;

/**
 * A fragment that wants the back key. Returning true means the press was consumed.
 */
public interface FragmentBackHandler {
    boolean onBackPressed();
}
