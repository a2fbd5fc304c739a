/*
 * Builds a title-less, non-cancellable dialog from the pb_tips layout, fills in the message and
 * the button text, and hands the button press to an optional Listener after dismissing.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.util.ResourceUtil;

/**
 * One-button notice (play-time and payment limits). It cannot be cancelled: only its button closes
 * it, and then the listener decides what follows.
 */
public class AntiAddictionDialog extends Dialog {
    private Listener listener;

    public interface Listener {
        void clickOk(Dialog dialog);
    }

    public AntiAddictionDialog(Context context, String message, String buttonText) {
        super(context, ResourceUtil.getResId(context, "style", UiConstants.get().getStyle().pbDialog()));
        setCancelable(false);
        // requestWindowFeature must come before setContentView, which is why the content is set
        // last in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(
                ResourceUtil.getResId(context, "layout", UiConstants.get().getLayout().pb_tips()), null);
        ((TextView) root.findViewById(ResourceUtil.getId(context, "tvDesc"))).setText(message);
        Button button = root.findViewById(ResourceUtil.getId(context, "btn_action"));
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback lets the listener open the next dialog or finish
                // the activity while this one is already gone; with no listener, the press only
                // closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.clickOk(AntiAddictionDialog.this);
                }
            }
        });
        setContentView(root);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
