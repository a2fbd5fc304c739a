/*
 * Subclass that passes the Context to the fusion layer's ProgressWebView and adds nothing else.
 */
package cn.mj.sdk.ui.weight;

import android.content.Context;

/**
 * WebView with a top progress bar, as the fusion layer's ProgressWebView.
 */
public class ProgressWebView extends fusion.mj.communal.ui.widget.ProgressWebView {

    public ProgressWebView(Context context) {
        super(context);
    }
}
