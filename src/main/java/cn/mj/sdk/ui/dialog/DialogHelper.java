/*
 * Static factories for SDK dialogs: a loading dialog whose animation follows its visibility, and
 * two preset TipsWithThreeActionsDialog variants that are shown at once and returned so callers
 * can attach listeners.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.mj.sdk.util.ResourceUtil;

/**
 * Builds the SDK's loading and tip dialogs.
 */
public class DialogHelper {

    /**
     * Returns the loading dialog unshown; callers show it. The animation runs while it is shown.
     */
    public static Dialog showProgress(Context context, String message, boolean cancelable) {
        // The listeners use this captured reference rather than their DialogInterface argument,
        // because that argument lacks the animation methods.
        final MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        // Tying start and stop to show and dismiss keeps the animation running only while the
        // dialog is on screen, whoever shows or dismisses it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.startAnimation();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog.stopAnimation();
            }
        });
        return dialog;
    }

    /**
     * Shows a tip with the close icon and the action, without the cancel button.
     */
    public static TipsWithThreeActionsDialog showTipsOnlyNoCancel(Activity context, String title, String content,
                                                                  String actionText) {
        TipsWithThreeActionsDialog dialog = new TipsWithThreeActionsDialog(context, true, false);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setActionText(actionText);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a tip with the action and the cancel button, without the close icon. The cancel
     * button then takes the close icon's part: it also fires the close listener.
     */
    public static TipsWithThreeActionsDialog showTipsOnlyNoClose(Activity context, String title, String content,
                                                                 String actionText, String cancelText) {
        final TipsWithThreeActionsDialog dialog = new TipsWithThreeActionsDialog(context, false, true);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setActionText(actionText);
        dialog.setCancelText(cancelText);
        // The cancel press is routed here, so it runs whatever click listener the caller later
        // attaches to the close icon.
        dialog.setOnCancelListener(new TipsWithThreeActionsDialog.TipsCancelListener() {
            @Override
            public void onCancel() {
                // performClick runs the listener even when the icon is not visible, so the closing
                // logic lives in one place.
                dialog.findViewById(ResourceUtil.getId(dialog.getContext(), "img_dialog_close")).performClick();
            }
        });
        dialog.show();
        return dialog;
    }
}
