/*
 * Builds a transparent overlay holding a CircleWebView inside a padded RelativeLayout, with a
 * close icon pinned to the top right. addItems, the base layout hook overridden here, creates both
 * children and sets padding by screen orientation. The close icon starts invisible, and a Handler
 * reveals it two seconds later. Tapping the icon only forwards to the Listener given to
 * setOnCloseListener, so the owner decides how to dismiss the view and loads content through
 * getWebView.
 */
package fusion.mj.communal.ui.notice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fusion.mj.communal.ui.CircleWebView;
import fusion.mj.communal.ui.base.BaseLinearLayoutView;
import fusion.mj.communal.utils.various.UIUtil;

class InitNoticeView extends BaseLinearLayoutView implements View.OnClickListener {
    /**
     * Callback the owner registers to learn that the close icon was tapped; the view never removes
     * or hides itself.
     */
    interface Listener {
        void clockClose();
    }

    private Listener mListener;
    private CircleWebView circleWebView;
    private ImageView closeBtnImg;

    public InitNoticeView(Context context) {
        super(context);
    }

    public void setOnCloseListener(Listener l) {
        this.mListener = l;
    }

    /**
     * Returns null until addItems has run, because the web view is only created there.
     */
    public WebView getWebView() {
        return circleWebView;
    }

    @Override
    protected void addItems() {
        RelativeLayout rlayout = getView();

        {
            circleWebView = new CircleWebView(getContext());
            RelativeLayout.LayoutParams webViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Portrait pads more at top and bottom, landscape more at the sides; in both cases the
            // web view gets a 30 dp margin on the side where the 30 dp close icon sits, so the
            // icon does not overlap the page.
            if (UIUtil.isOritationVertical(getContext())) {
                webViewParam.setMargins(0, dp(30), 0, 0);
                rlayout.setPaddingRelative(dp(30), dp(110), dp(30), dp(140));
            } else {
                webViewParam.setMargins(0, 0, dp(30), 0);
                rlayout.setPaddingRelative(dp(140), dp(40), dp(110), dp(40));
            }
            // Fully transparent ARGB colour, so only the padded web view and the icon show over
            // whatever lies beneath.
            setBackgroundColor("#00FFFFFF");
            rlayout.addView(circleWebView, webViewParam);
        }

        {
            closeBtnImg = new ImageView(getContext());
            closeBtnImg.setOnClickListener(this);
            closeBtnImg.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            // INVISIBLE rather than GONE keeps the icon's 30 dp slot in the layout, so nothing
            // shifts when it appears.
            closeBtnImg.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(dp(30), dp(30));
            btnParam.setMargins(0, dp(0), dp(0), 0);
            btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlayout.addView(closeBtnImg, btnParam);

            // Show the close button after a short delay
            Handler h = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // Only message code 1, the one sent below, reveals the icon; returning true
                    // marks every message as handled.
                    if (message.what == 1) {
                        closeBtnImg.setVisibility(VISIBLE);
                    }
                    return true;
                }
            });
            // The Handler built with only a callback binds to the looper of the thread running
            // addItems, so the icon becomes visible on that thread 2000 ms later.
            h.sendEmptyMessageDelayed(1, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is wired to this listener; with no Listener set, the tap does
        // nothing.
        if (view == closeBtnImg) {
            if (mListener != null) {
                mListener.clockClose();
            }
        }

    }
}
