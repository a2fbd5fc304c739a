/*
 * Shows NoticeDialog in its normal, warning and exit types on a fresh Activity. It reads the
 * rendered AlertDialog back through ShadowDialog and clicks its buttons. Every dialogListener call
 * is recorded in calls so that each test can assert the exact order. Normal must confirm and then
 * dismiss, and warning must ignore back and only dismiss on OK. Exit maps its positive button,
 * which is labelled with the message, to cancel and its neutral button to confirm. findText is
 * also used by InstallApkDialogTest.
 */
package fusion.mj.communal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fusion.mj.communal.primary.listenercallbacks.dialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J19: NoticeDialog, normal (1), warning (2) and exit (3), and the listener calls of each button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NoticeDialogTest {
    /**
     * JUnit creates a new instance per test, so calls starts empty. The exit test clears it itself
     * between its two dialogs.
     */
    private final List<String> calls = new ArrayList<>();
    private final dialogListener listener = new dialogListener() {
        @Override public void clickConfirm() { calls.add("confirm"); }
        @Override public void clickCancel() { calls.add("cancel"); }
        @Override public void onDismiss() { calls.add("dismiss"); }
    };

    /**
     * Depth-first search, root included, for the first TextView whose text equals the given string
     * exactly. contentEquals compares against the CharSequence directly. Returns null when no view
     * matches.
     */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private AlertDialog show(int type, String msg2) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new NoticeDialog(activity, "停服公告", "今晚维护", msg2, listener).show(type);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is read back as the latest one shown, so this lookup must run before any
        // other dialog opens.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void normalShowsTitleAndMessageAndOkConfirmsThenDismisses() {
        AlertDialog d = show(NoticeDialog.TYPE_NORMAL, "");
        View root = d.getWindow().getDecorView();
        assertNotNull(findText(root, "停服公告"));
        assertNotNull(findText(root, "今晚维护"));
        click(findText(root, "确定"));
        assertEquals(Arrays.asList("confirm", "dismiss"), calls);
        assertFalse(d.isShowing());
    }

    @Test
    public void warningIsNotCancelableAndOkOnlyDismisses() {
        AlertDialog d = show(NoticeDialog.TYPE_WARNING, "");
        // A back press would close a cancelable dialog, but the warning dialog must stay showing.
        d.onBackPressed();
        assertEquals(true, d.isShowing());
        View root = d.getWindow().getDecorView();
        assertNotNull(findText(root, "今晚维护"));
        click(findText(root, "确定"));
        assertEquals(Arrays.asList("dismiss"), calls);
        assertFalse(d.isShowing());
    }

    @Test
    public void exitKeepGamingCancelsAndExitGameConfirms() {
        AlertDialog d = show(NoticeDialog.TYPE_EXIT, "退出游戏");
        // In exit mode the message argument "今晚维护" becomes the positive button's label.
        assertEquals("今晚维护", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("cancel", "dismiss"), calls);

        calls.clear();
        // A second dialog is needed because the first one closed after its click.
        d = show(NoticeDialog.TYPE_EXIT, "退出游戏");
        click(d.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(Arrays.asList("confirm", "dismiss"), calls);
    }
}
