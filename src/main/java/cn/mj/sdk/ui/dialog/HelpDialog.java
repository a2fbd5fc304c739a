/*
 * Only chooses the theme: resolves the pbDialog style name to a resource id and passes it, with
 * the activity, to HelpUIDialog.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Activity;

import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.util.ResourceUtil;

/**
 * Customer-service dialog: HelpUIDialog in the SDK's dialog style.
 */
public class HelpDialog extends HelpUIDialog {

    public HelpDialog(Activity activity) {
        super(activity, ResourceUtil.getResId(activity, "style", UiConstants.get().getStyle().pbDialog()));
    }
}
