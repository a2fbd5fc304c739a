/*
 * Subclass that only passes the Context on to the fusion layer's CircleWebView and adds no
 * behaviour.
 */
package cn.mj.sdk.ui.weight;

import android.content.Context;

/**
 * The cashier's rounded WebView; the fusion layer's CircleWebView does the drawing.
 */
public class CircleWebView extends fusion.mj.communal.ui.CircleWebView {

    public CircleWebView(Context context) {
        super(context);
    }
}
