/*
 * Builds in code a notice dialog body with a title, a scrollable message and a confirm button,
 * stacked in the base class's RelativeLayout, and passes the button click on to a Listener. The
 * views are created in addItems, which the base constructor calls, so they exist as soon as
 * construction ends. initParams then fills in the text and sets the listener.
 */
package fusion.mj.communal.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fusion.mj.communal.ui.base.BaseLinearLayoutView;

/**
 * 普通公告弹窗内容：标题、可滚动的公告内容和一个确定按钮
 */
public class NoticeNewsView extends BaseLinearLayoutView implements View.OnClickListener {
    public interface Listener {
        void clickOk();
    }

    /**
     * These fields get their values inside addItems during the superclass constructor. They must
     * have no initializers, because an initializer would run afterwards and wipe them.
     */
    protected TextView titleView;
    protected TextView messageView;
    private Button okButton;
    private Listener mListener;

    public NoticeNewsView(Context context) {
        super(context);
    }

    @Override
    protected void addItems() {
        titleView = new TextView(getContext());
        // A generated id is needed because the message and button below are positioned with BELOW
        // rules that refer to it.
        titleView.setId(getNewId());
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        getView().addView(titleView, tParams);

        messageView = new TextView(getContext());
        messageView.setId(getNewId());
        messageView.setTextSize(15);
        messageView.setTextColor(Color.DKGRAY);
        // A message taller than 200 dp stays capped at that height and scrolls inside the view
        // through the movement method.
        messageView.setMaxHeight(dp(200));
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParams.setMargins(0, dp(10), 0, dp(10));
        mParams.addRule(RelativeLayout.BELOW, titleView.getId());
        getView().addView(messageView, mParams);

        okButton = new Button(getContext());
        okButton.setText("确定");
        okButton.setOnClickListener(this);
        RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bParams.addRule(RelativeLayout.BELOW, messageView.getId());
        getView().addView(okButton, bParams);
    }

    public void initParams(String title, String msg, Listener listener) {
        // Empty or null text leaves the current text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
        }
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button triggers the listener, and only once initParams has set one.
        if (view == okButton && mListener != null) {
            mListener.clickOk();
        }
    }
}
