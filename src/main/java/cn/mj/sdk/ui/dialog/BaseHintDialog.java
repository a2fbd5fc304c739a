/*
 * Inflates pb_base_dialog once in the constructor and keeps its title, content and button views,
 * so every setter just writes to a view that was already found. Callers choose single-button or
 * two-button mode with showBottomAction and attach click listeners, which must dismiss the dialog
 * themselves.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.util.ResourceUtil;

/**
 * Hint dialog with a title, a text and either one action button or, after showBottomAction, a
 * left and a right button. The click listeners dismiss it themselves.
 */
public class BaseHintDialog extends Dialog {
    private final TextView title, content, action, left, right;
    private final View bottomAction;

    public BaseHintDialog(Context context) {
        super(context, ResourceUtil.getResId(context, "style", UiConstants.get().getStyle().pbDialog()));
        // Outside touches are ignored, but setCancelable keeps its default, so the back key can
        // still cancel the dialog.
        setCanceledOnTouchOutside(false);
        // This must precede setContentView; the window's own title bar is removed, so the title
        // text lives in the layout's title view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(
                ResourceUtil.getResId(context, "layout", UiConstants.get().getLayout().pb_base_dialog()), null);
        title = root.findViewById(ResourceUtil.getId(context, "tv_hint_title"));
        content = root.findViewById(ResourceUtil.getId(context, "tv_hint_content"));
        action = root.findViewById(ResourceUtil.getId(context, "tv_hint_action"));
        bottomAction = root.findViewById(ResourceUtil.getId(context, "ll_hint_bottom_action"));
        left = root.findViewById(ResourceUtil.getId(context, "tv_hint_left"));
        right = root.findViewById(ResourceUtil.getId(context, "tv_hint_right"));
        setContentView(root);
    }

    /**
     * Overloads Dialog.setTitle for String arguments and writes to the layout's TextView; a
     * CharSequence argument would reach the inherited window title instead.
     */
    public void setTitle(String text) {
        title.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setAction(String text) {
        action.setText(text);
    }

    /**
     * Only labels the two bottom buttons; they stay hidden until showBottomAction runs.
     */
    public void setAction(String leftText, String rightText) {
        left.setText(leftText);
        right.setText(rightText);
    }

    public void setActionClick(View.OnClickListener listener) {
        action.setOnClickListener(listener);
    }

    /**
     * Replaces the single action button with the left and right buttons.
     */
    public void showBottomAction() {
        action.setVisibility(View.GONE);
        bottomAction.setVisibility(View.VISIBLE);
    }

    public void setBottomActionClick(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        left.setOnClickListener(leftListener);
        right.setOnClickListener(rightListener);
    }
}
