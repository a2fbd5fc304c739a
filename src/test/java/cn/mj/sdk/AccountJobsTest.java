/*
 * Robolectric tests that run the SDK's account screens end to end against SdkServer. They cover
 * binding a phone after login and at pay time, the real-name form, the agreement web page with its
 * JavaScript bridge, the help dialog and a tips dialog. CnuiSdk.start runs before each test: it
 * resets SDK statics, starts the server and runs init; down restores the time zone and stops the
 * server. Each test sets the server's answers with SdkServer.reply before the tap that needs them,
 * and drives views through CnuiSdk's type, tap and await. Results are checked in logins, in
 * CallbackResultService statics and in the server's account records.
 */
package cn.mj.sdk;

import static cn.mj.sdk.CnuiSdk.accountScreen;
import static cn.mj.sdk.CnuiSdk.await;
import static cn.mj.sdk.CnuiSdk.idle;
import static cn.mj.sdk.CnuiSdk.login;
import static cn.mj.sdk.CnuiSdk.logins;
import static cn.mj.sdk.CnuiSdk.open;
import static cn.mj.sdk.CnuiSdk.openLogin;
import static cn.mj.sdk.CnuiSdk.shown;
import static cn.mj.sdk.CnuiSdk.tap;
import static cn.mj.sdk.CnuiSdk.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.mj.sdk.ui.BindPhoneActivity;
import cn.mj.sdk.ui.account.other.bind.BindPhoneFragment;
import cn.mj.sdk.ui.account.other.realname.RealNameFragment;
import cn.mj.sdk.ui.dialog.DialogHelper;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.ui.dialog.TipsWithThreeActionsDialog;
import cn.mj.sdk.ui.weight.ProgressWebView;
import cn.mj.sdk.wvhelper.QxsdkJs;

import com.sytevo.ttsj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import sdkserver.SdkServer;

/** J10, J11, J22: bind phone, real name, the agreement page and the help dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void up() throws Exception {
        CnuiSdk.start();
    }

    @After
    public void down() {
        // Restores the JVM's own default zone, undoing the zones set in the showtype test so that
        // later tests count days normally.
        TimeZone.setDefault(null);
        SdkServer.stop();
    }

    /**
     * Enters the phone and asks for a code, then waits for the get-code button to turn disabled
     * before reading the code from SdkServer.smsCode, typing it and committing.
     */
    private static void bind(Activity a, String phone) {
        type(a, R.id.pb_bind_phone_add_name, phone);
        tap(a, R.id.pb_bind_phone_get_code);
        TextView getCode = a.findViewById(R.id.pb_bind_phone_get_code);
        await(() -> !getCode.isEnabled());
        type(a, R.id.pb_bind_phone_add_code, SdkServer.smsCode(phone));
        tap(a, R.id.pb_bind_phone_add_commit);
    }

    /**
     * Adds risk_tips_cfg with mode 1 to the login reply. The tests use showtype 1 for a bind
     * screen after login, and 0 for one only on the day's first login.
     */
    private static void riskTips(int showtype) throws Exception {
        SdkServer.reply("pf:user/login", "risk_tips_cfg", new JSONObject().put("mode", 1).put("showtype", showtype));
    }

    @Test
    public void j10BindPhoneScreenAfterLogin() throws Exception {
        // The login holds back the game's callback while the bind screen shows. logins stays empty
        // until binding ends, then receives "0:" plus the uid, and the phone is stored both on the
        // server and in the session.
        String uid = SdkServer.addAccount("player05", "pass0005");
        riskTips(1);
        LoginActivity a = accountScreen();
        login(a, "player05", "pass0005");
        await(() -> shown(a) instanceof BindPhoneFragment);
        assertTrue(logins.isEmpty());
        bind(a, "13900000005");
        await(() -> !logins.isEmpty());
        assertEquals("0:" + uid, logins.get(0));
        assertEquals("13900000005", SdkServer.account(uid).phone);
        assertEquals("13900000005", CallbackResultService.mSession.mobile);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bindPhoneScreenOnlyOnTheDaysFirstLoginWhenShowtypeIsZero() throws Exception {
        // The same instant is one day in UTC-12 and the next day in UTC+12.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        // First login of the day in GMT-12: closing the bind screen still reports the login and
        // finishes the screen.
        SdkServer.addAccount("player06", "pass0006");
        riskTips(0);
        LoginActivity a = accountScreen();
        login(a, "player06", "pass0006");
        await(() -> shown(a) instanceof BindPhoneFragment);
        tap(a, R.id.pb_bind_phone_close);
        assertEquals(1, logins.size());
        assertTrue(a.isFinishing());

        // Clearing the session lets the next LoginActivity start on the first screen, as
        // accountScreen asserts.
        CallbackResultService.mSession = null;
        LoginActivity b = accountScreen();
        login(b, "player06", "pass0006");
        // A second login on the same day skips the bind screen and reports at once, bringing the
        // count to 2.
        await(() -> logins.size() == 2);
        assertTrue(b.isFinishing());

        // In GMT+12 the same moment falls on the next day, so the bind screen returns and this
        // login stays unreported, keeping the count at 2.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00"));
        CallbackResultService.mSession = null;
        LoginActivity c = accountScreen();
        login(c, "player06", "pass0006");
        await(() -> shown(c) instanceof BindPhoneFragment);
        assertEquals(2, logins.size());
    }

    @Test
    public void j10BindPhoneActivityAtPayTime() throws Exception {
        String uid = SdkServer.addAccount("player07", "pass0007");
        login(accountScreen(), "player07", "pass0007");
        await(() -> logins.size() == 1);
        List<Integer> results = new ArrayList<>();
        // sBindPhoneCallback collects the codes the bind activity reports; a successful bind is
        // expected to send exactly one 0.
        CallbackResultService.sBindPhoneCallback = results::add;
        // Once a day: the day's first pay asks, later ones do not.
        assertFalse(new BindPhoneActivity().isTodayFirstPayBindPhone(CnuiSdk.game));
        assertTrue(new BindPhoneActivity().isTodayFirstPayBindPhone(CnuiSdk.game));

        // startBindPhone only starts the activity from the game. Robolectric records that intent,
        // and the test builds BindPhoneActivity from it.
        new BindPhoneActivity().startBindPhone(CnuiSdk.game);
        Intent intent = shadowOf(CnuiSdk.game).getNextStartedActivity();
        ActivityController<BindPhoneActivity> c = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup();
        idle();
        bind(c.get(), "13900000007");
        await(() -> c.get().isFinishing());
        // The activity is torn down before results is read, so a result reported during finish or
        // destroy is included.
        c.pause().stop().destroy();
        assertEquals("[0]", results.toString());
        assertEquals("13900000007", SdkServer.account(uid).phone);
    }

    @Test
    public void j11RealNameScreen() throws Exception {
        String uid = SdkServer.addAccount("player08", "pass0008");
        login(accountScreen(), "player08", "pass0008");
        await(() -> logins.size() == 1);
        // type 2, with an empty from_page and from_type 0, opens LoginActivity straight on the
        // real-name form, as the next assert checks.
        Intent intent = new Intent(CnuiSdk.game, LoginActivity.class)
                .putExtra("from_page", "").putExtra("from_type", 0).putExtra("type", 2);
        LoginActivity a = open(LoginActivity.class, intent);
        assertTrue(shown(a) instanceof RealNameFragment);
        type(a, R.id.pb_real_name_add_name, "王五");
        type(a, R.id.pb_real_name_add_id_number, "110101199001011234");
        // A status other than verified ends the wait with a message.
        SdkServer.reply("pf:user/real_name", "real_name_status", "0");
        tap(a, R.id.pb_real_name_add_commit);
        await(() -> "实名验证失败".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is already closed by the time the failure toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SdkServer.reply("pf:user/real_name", "real_name_status", "1");
        Thread.sleep(1100); // the button drops a second tap within a second
        tap(a, R.id.pb_real_name_add_commit);
        // A verified status completes the pending login: the game hears a second login, the server
        // stores the name and the session's realNameStatus becomes 1.
        await(() -> logins.size() == 2);
        assertEquals("王五", SdkServer.account(uid).realName);
        assertEquals(1, CallbackResultService.mSession.realNameStatus);
        assertTrue(a.isFinishing());

        // The game's real-name check answers when the network fails.
        List<Integer> codes = new ArrayList<>();
        SdkServer.setDown(true);
        // With the server down, checkRealNameInfo still calls back exactly once, with code 105.
        SdkCenterManger.getInstance().checkRealNameInfo(CnuiSdk.game, uid, "王五", "110101199001011234", (code, obj) -> codes.add(code));
        await(() -> !codes.isEmpty());
        assertEquals("[105]", codes.toString());
    }

    @Test
    public void j22AgreementPageWithItsBridgeAndTheHelpDialog() throws Exception {
        LoginActivity a = openLogin();
        // The agreement link starts CommonWebviewActivity with the agreement page under
        // SdkServer.PF in the webview_url extra.
        tap(a, R.id.tv_agreement);
        Intent intent = shadowOf(a).getNextStartedActivity();
        String url = SdkServer.PF + "agreement.html";
        assertEquals(url, intent.getStringExtra("webview_url"));
        CommonWebviewActivity page = open(CommonWebviewActivity.class, intent);
        // The page puts a ProgressWebView as fl_container's first child and loads that URL into
        // it.
        WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.fl_container)).getChildAt(0);
        assertTrue(web instanceof ProgressWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page registers a QxsdkJs bridge under the name QXSDK; its getUserInfo returns JSON
        // that holds user_info.
        QxsdkJs bridge = (QxsdkJs) shadowOf(web).getJavascriptInterface("QXSDK");
        assertTrue(new JSONObject(bridge.getUserInfo()).has("user_info"));
        tap(page, R.id.btn_back);
        assertTrue(page.isFinishing());
        // A link followed from a later page whose hit test names no extra loads in the page.
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        // Returning true means the client took the link and loaded it in the same WebView, as the
        // last loaded URL shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SdkServer.PF + "next.html"));
        assertEquals(SdkServer.PF + "next.html", shadowOf(web).getLastLoadedUrl());

        LoginActivity b = accountScreen();
        // The help button shows a HelpDialog. Its copy button puts the configured number on the
        // clipboard, and its connect button starts an activity with a chat URI built from that
        // same number.
        tap(b, R.id.pb_login_account_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog);
        assertTrue(help.isShowing());
        help.findViewById(R.id.btn_copy_qq).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800800", clip.getPrimaryClip().getItemAt(0).getText().toString());
        help.findViewById(R.id.btn_connectqq).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800800&version=1",
                shadowOf(b).getNextStartedActivity().getDataString());

        // No help value, but a browser link: the dialog opens the link.
        SdkServer.reply("pf:init", "help_url", "");
        SdkServer.reply("pf:init", "gm_url", "https://account.sdk.example/v2/kefu");
        // Init runs again so that the SDK picks up the new init reply before the dialog is
        // reopened.
        CnuiSdk.init();
        tap(b, R.id.pb_login_account_help);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_connectqq).performClick();
        assertEquals("https://account.sdk.example/v2/kefu", shadowOf(b).getNextStartedActivity().getDataString());
    }

    @Test
    public void tipsWithoutCloseLetCancelEndAsClose() {
        // The no-close tips dialog still has a cancel button; tapping it dismisses the dialog and
        // fires only the close listener, never confirm.
        List<String> heard = new ArrayList<>();
        TipsWithThreeActionsDialog d = DialogHelper.showTipsOnlyNoClose(CnuiSdk.game, "t", "c", "ok", "no");
        d.setOnConfirmListener(() -> heard.add("confirm"));
        d.setOnCloseListener(() -> heard.add("close"));
        assertTrue(d.isShowing());
        d.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals("[close]", heard.toString());
    }
}
