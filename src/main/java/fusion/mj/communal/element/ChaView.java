/*
 * Builds the H5 pay view: a CircleWebView centered in a full-size transparent RelativeLayout,
 * sized by the orientation at build time, with a close button laid over its top-right corner. The
 * host gets the web view through getWebView to put content in it, and learns of a tap on the close
 * button through the Listener set with setOnCloseListener.
 */
package fusion.mj.communal.element;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fusion.mj.communal.ui.CircleWebView;
import fusion.mj.communal.ui.base.BaseLinearLayoutView;
import fusion.mj.communal.ui.widget.CloseShape;

/**
 * H5支付页面：圆角WebView（横屏500x280dp，竖屏宽度铺满、高400dp）加右上角关闭按钮
 */
class ChaView extends BaseLinearLayoutView implements View.OnClickListener {
    interface Listener {
        void clockClose();
    }

    /**
     * Null until setOnCloseListener is called, and close taps are ignored until then.
     */
    private Listener mListener;
    private CircleWebView webView;
    private ImageView closeImg;

    public ChaView(Context context) {
        super(context);
    }

    public void setOnCloseListener(Listener l) {
        this.mListener = l;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void addItems() {
        RelativeLayout rlayout = getView();
        rlayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        rlayout.setPadding(0, 0, 0, 0);
        setBackgroundColor("#00FFFFFF");

        RelativeLayout.LayoutParams webParams;
        // The orientation is read only once, here, so a later rotation keeps the first size: full
        // width and 400dp high in portrait, 500 by 280dp otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp(400));
        } else {
            webParams = new RelativeLayout.LayoutParams(dp(500), dp(280));
        }
        webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView = new CircleWebView(getContext());
        // The web view needs an id so the close button can be aligned to it.
        webView.setId(getNewId());
        rlayout.addView(webView, webParams);

        closeImg = new ImageView(getContext());
        // Gray background while pressed and black otherwise. The empty state set matches every
        // state, and StateListDrawable uses the first match, so it must be added last.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ShapeDrawable(new CloseShape(Color.GRAY, Color.WHITE)));
        drawable.addState(new int[]{}, new ShapeDrawable(new CloseShape(Color.BLACK, Color.WHITE)));
        closeImg.setBackground(drawable);
        closeImg.setOnClickListener(this);
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(dp(30), dp(30));
        cParams.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
        cParams.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
        // Places the 30dp button 10dp below the top and 10dp in from the right edge of the web
        // view.
        cParams.setMargins(0, dp(10), dp(10), 0);
        rlayout.addView(closeImg, cParams);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled, and only when a listener is set.
        if (view == closeImg && mListener != null) {
            mListener.clockClose();
        }
    }
}
