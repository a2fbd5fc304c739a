/*
 * Runs the game's account and pay calls end to end: each test builds MainActivity under
 * Robolectric against the local SdkServer and waits for InitSucceed in UnityPlayer.messages. It
 * then acts as the player through the SDK's screens. The static login helper drives Login(),
 * LoginActivity's views and the storage-permission grant through to LoginSucceed, and GameJobsTest
 * reuses it. awaitRequest and payPage poll by idling the main looper and sleeping, so the SDK's
 * background work and its posted UI work both get to run. tearDown undoes the session and saved
 * account held in SDK singletons, which survive while Robolectric rebuilds the application for
 * each test.
 */
package com.sytevo.connectsdk;

import static com.sytevo.connectsdk.MainActivityTest.awaitUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import fusion.mj.means.proxy.FusionCommonSdk;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.PaymentActivity;
import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.ui.floatView.FloatBallService;
import cn.mj.sdk.wvhelper.DaqianCutJS;
import sdkserver.SdkServer;

/** The game's account and pay calls (J5, J11-J14), through MainActivity on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameAccountPayTest {
    /**
     * Kept so tearDown can walk the same activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> run;
    private MainActivity game;

    /** The application asks the server for its URLs as it is created, before @Before. */
    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Cleared so awaitUnity sees only this test's messages; otherwise a message left by an
        // earlier test, such as InitSucceed or LogoutSucceed, would end the wait at once.
        UnityPlayer.messages.clear();
        // Started again for each test so init has a running server even after another class, such
        // as MainActivityTest, stopped it in its tearDown.
        SdkServer.start();
        // as Android would, binding the float-ball service hands over its binder
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatBallService.class),
                Robolectric.setupService(FloatBallService.class).onBind(null));
        // setup() runs create, start and resume, but init answers asynchronously, so every test
        // waits for InitSucceed before calling the game.
        run = Robolectric.buildActivity(MainActivity.class).setup();
        game = run.get();
        awaitUnity("InitSucceed");
    }

    @After
    public void tearDown() throws Exception {
        // the SDK's singletons outlive the test: log out, close the game and forget the saved account
        game.Logout();
        // Logout runs even in tests that never logged in; idle lets the posted logout work finish
        // before the session is checked.
        idle();
        // A null session means nothing was logged in, so there is no saved account to delete.
        if (CallbackResultService.mSession != null) {
            // A single-thread executor is lent to UserManager so deleteUser's work runs on a
            // thread the test can wait for: shutdown and then awaitTermination block for up to 10
            // s until the deletion has run.
            ExecutorService io = Executors.newSingleThreadExecutor();
            UserManager.getInstance().setExcutor(io);
            UserManager.getInstance().deleteUser(CallbackResultService.mSession.toUserInfo(), game);
            io.shutdown();
            io.awaitTermination(10, TimeUnit.SECONDS);
            // The executor is now terminated, so UserManager is not left holding it for the next
            // test.
            UserManager.getInstance().setExcutor(null);
        }
        run.pause().stop().destroy();
    }

    /**
     * Resolves the id from its resource name with getIdentifier, so the SDK's views need no
     * compile-time R field; it yields null when the view is not in the current layout, which login
     * uses to spot a dropped tap.
     */
    private static View find(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /**
     * Same as find, but fails the test with the view's name as the message when the view is
     * absent.
     */
    private static View view(Activity a, String name) {
        View v = find(a, name);
        assertNotNull(name, v);
        return v;
    }

    private static void idle() {
        // Runs only the tasks already due on the paused main looper and does not move its clock;
        // delayed tasks need idleFor, as used below.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Login() opens LoginActivity; the user picks the account login, types name and password, agrees and logs in. */
    static JSONObject login(MainActivity game, String name, String password) throws Exception {
        game.Login();
        idle();
        // Robolectric records the started intent instead of launching it, so the test builds
        // LoginActivity from that intent itself.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Chooses the account-and-password login, whose form holds the fields used below.
        view(login, "nomal_login").performClick();
        idle();
        // If the username field never appeared, the first tap was ignored.
        if (find(login, "pb_login_account_username") == null) {
            // Utils.isFastClick dropped the tap: its last tap time outlives the test while the
            // clock starts again; a second tap over 1 s later goes through
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            view(login, "nomal_login").performClick();
            idle();
        }
        ((EditText) view(login, "pb_login_account_username")).setText(name);
        ((EditText) view(login, "pb_login_account_password")).setText(password);
        ((CheckBox) view(login, "cb_acceptAgreement")).setChecked(true);
        // The login runs only after the agreement box is checked and both fields are filled.
        view(login, "pb_login_account_login").performClick();
        idle();
        // the user allows the storage permission the login asks for
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // Robolectric shows no permission dialog, so the grant is delivered by calling the
        // activity's result callback directly; the login then goes on and reports to the game.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The LoginSucceed message's msg is itself a JSON string, so it is parsed a second time to
        // reach fields such as userId.
        return new JSONObject(awaitUnity("LoginSucceed").getString("msg"));
    }

    /** Waits (bounded) for the stand-in server to receive a request on that route. */
    private static JSONObject awaitRequest(String route) throws Exception {
        // Up to 200 turns of 50 ms, about 10 s of sleep in all; each turn idles the looper so
        // callbacks from the SDK's network work can run and send the request.
        for (int i = 0; i < 200 && SdkServer.lastRequest(route) == null; i++) {
            idle();
            Thread.sleep(50);
        }
        assertNotNull("no request on " + route, SdkServer.lastRequest(route));
        // lastRequest gives the body of the latest request on that route, so a route hit twice
        // yields the newer body.
        return SdkServer.lastRequest(route);
    }

    /**
     * %d is the dataType and %s the role name; for example, String.format(ROLE, 2, "Hero") gives
     * {"dataType":2,...,"roleName":"Hero","roleLevel":12}.
     */
    private static final String ROLE = "{\"dataType\":%d,\"serverId\":\"s1\",\"serverName\":\"Server 1\","
            + "\"roleId\":\"r1\",\"roleName\":\"%s\",\"roleLevel\":12}";

    @Test
    public void loginFromTheGameLogsTheAccountInThroughTheLoginScreen() throws Exception {
        String userId = SdkServer.addAccount("player1", "secret1");
        // The id the game receives must be the one the server gave the new account.
        assertEquals(userId, login(game, "player1", "secret1").getString("userId"));
    }

    @Test
    public void logoutFromTheGameAnswersLogoutSucceed() throws Exception {
        SdkServer.addAccount("player1", "secret1");
        login(game, "player1", "secret1");
        game.Logout();
        // Logout called by the game answers msg "false", while the change-user broadcast in the
        // next test answers "true".
        assertEquals("false", awaitUnity("LogoutSucceed").getString("msg"));
    }

    @Test
    public void theChangeUserBroadcastLogsOut() throws Exception {
        SdkServer.addAccount("player1", "secret1");
        login(game, "player1", "secret1");
        // setPackage keeps the broadcast inside the app's own package, where the game's receiver
        // hears it.
        game.sendBroadcast(new Intent("cn.game.change.user").setPackage(game.getPackageName()));
        assertEquals("true", awaitUnity("LogoutSucceed").getString("msg"));
    }

    @Test
    public void submitDataPostsTheRoleToTheServer() throws Exception {
        String userId = SdkServer.addAccount("player1", "secret1");
        login(game, "player1", "secret1");
        // dataType 2 leads to role/add and role/level requests; dataType 3 further down leads to
        // role/login.
        game.SubmitData(String.format(ROLE, 2, "Hero"));
        JSONObject added = awaitRequest("rh:role/add");
        assertEquals(userId, added.getString("user_id"));
        assertEquals("r1", added.getString("role_id"));
        // The level arrives at the server as the string "12", though ROLE gives it as a number.
        assertEquals("12", awaitRequest("rh:role/level").getString("role_level"));
        game.SubmitData(String.format(ROLE, 3, "Hero"));
        assertEquals("Hero", awaitRequest("rh:role/login").getString("role_name"));
    }

    @Test
    public void payOpensThePayPageAndAnUnpaidCloseAnswersPayFailed() throws Exception {
        SdkServer.addAccount("player1", "secret1");
        login(game, "player1", "secret1");
        // The role submitted here is the one the pays below are checked against; the pay for
        // "Other" fails for not matching it.
        game.SubmitData(String.format(ROLE, 3, "Hero"));
        // The template's %s is the role name; orderId is the game's own order id, which the server
        // receives as cp_order_id.
        String pay = "{\"productId\":\"p1\",\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"totalPrice\":600,"
                + "\"buyNum\":1,\"serverId\":\"s1\",\"serverName\":\"Server 1\",\"roleId\":\"r1\",\"roleName\":\"%s\","
                + "\"roleLevel\":12,\"orderId\":\"cp-1\",\"callBackUrl\":\"https://game.example/notify\"}";
        game.Pay(String.format(pay, "Hero"));
        assertEquals("cp-1", awaitRequest("rh:pay/make_order").getString("cp_order_id"));
        // The charge check is awaited so the order flow has reached the point where it opens the
        // cashier page.
        awaitRequest("pf:user/charge_check");
        ActivityController<PaymentActivity> cashier = Robolectric.buildActivity(PaymentActivity.class, payPage()).setup();
        // the cashier page's bridge hands the page the user, not the password
        ViewGroup content = cashier.get().findViewById(android.R.id.content);
        // Walks the cashier's layout: the WebView is the first child of the content view's first
        // child, so this cast depends on PaymentActivity's view tree.
        WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Takes the object the page reaches under the JavaScript name "webView" and parses what
        // its getUserInfo returns for the user_info part.
        JSONObject user = new JSONObject(((DaqianCutJS) shadowOf(web).getJavascriptInterface("webView")).getUserInfo()).getJSONObject("user_info");
        assertEquals(SdkServer.userIdOf("player1"), user.getString("user_id"));
        assertFalse(user.has("password"));
        // Closing the cashier without paying starts the order check.
        cashier.pause().stop().destroy();
        // idleFor advances the looper's clock by 6 s so a delayed task posted at close runs; idle
        // alone would leave it waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The check carries the server's own order id, not the game's cp-1.
        assertEquals(SdkServer.lastOrderId(), awaitRequest("rh:order/check_h5").getString("order_id"));
        // The failure reported to the game names the game's own order id.
        assertEquals("cp-1", new JSONObject(awaitUnity("PayFailed").getString("msg")).getString("orderId"));

        // a pay for another role than the one submitted fails without asking the server
        UnityPlayer.messages.clear();
        // Snapshot of the last order id: any new make_order request would change it.
        String orders = SdkServer.lastOrderId();
        game.Pay(String.format(pay, "Other"));
        awaitUnity("PayFailed");
        assertEquals(orders, SdkServer.lastOrderId());

        // the order check after the close fails on the network: the game still hears PayFailed
        UnityPlayer.messages.clear();
        Thread.sleep(1100); // a pay within a second of the last one is dropped
        game.Pay(String.format(pay, "Hero"));
        ActivityController<PaymentActivity> second = Robolectric.buildActivity(PaymentActivity.class, payPage()).setup();
        // The server goes down only after the cashier opened, so only the order check that runs at
        // close fails.
        SdkServer.setDown(true);
        try {
            second.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            awaitUnity("PayFailed");
        } finally {
            // Restored in finally so tearDown's logout and account deletion still reach the
            // server.
            SdkServer.setDown(false);
        }
    }

    /** Waits (bounded) for the pay to open the cashier page; returns its intent. */
    private Intent payPage() throws Exception {
        Intent page = null;
        for (int i = 0; i < 200 && page == null; i++) {
            idle();
            Intent next = shadowOf(game).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities are discarded while polling.
            page = next != null && next.getComponent() != null && next.getComponent().getClassName().equals(PaymentActivity.class.getName()) ? next : null;
            Thread.sleep(50);
        }
        assertNotNull("no PaymentActivity", page);
        return page;
    }

    @Test
    public void theRealNameQueryAnswersTheGame() throws Exception {
        String userId = SdkServer.addAccount("player1", "secret1");
        // Real name and id number are set on the server's account before login, so the query that
        // follows reports a verified user.
        SdkServer.account(userId).realName = "Zhang San";
        SdkServer.account(userId).idNumber = "110101200001011234";
        login(game, "player1", "secret1");
        boolean[] realName = new boolean[1];
        int[] age = {-1};
        // The result is asserted right after this call, so the test needs the listener to be
        // called before onGetRealNameInfo returns.
        FusionCommonSdk.getInstance().onGetRealNameInfo(game, (isRealName, years) -> {
            realName[0] = isRealName;
            age[0] = years;
        });
        assertTrue(realName[0]);
        // The expected age is the whole years since 1 January 2000, computed when the test runs so
        // it stays right as years pass.
        assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears(), age[0]);
    }
}
