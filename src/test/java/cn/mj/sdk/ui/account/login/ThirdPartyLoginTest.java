/*
 * Drives a full login from the game's Login() call through the login screen to the message the
 * game receives, with SdkServer standing in for the backend. Each test opens the login screen,
 * taps one provider button by its resource id name, and then checks both the request the server
 * logged and the LoginSucceed message in UnityPlayer.messages. The @Before and @After steps share
 * static state with the code under test: the server, the message list,
 * CallbackResultService.mSession and the saved accounts. They reset that state so the tests can
 * run in any order.
 */
package cn.mj.sdk.ui.account.login;

import static com.sytevo.connectsdk.MainActivityTest.awaitUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.ui.floatView.FloatBallService;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.sytevo.connectsdk.MainActivity;
import com.unity3d.player.UnityPlayer;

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

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

/** J9: third-party login from the game's Login(), through the login screen to the game's answer. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * Static, so the count survives the new instance JUnit makes for each test. The first test
     * idles 2 s, the second 4 s, the third 6 s.
     */
    private static int taps;
    private MainActivity game;

    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    @Before
    public void startGame() throws Exception {
        SdkServer.start();
        // Only this test's messages stay in the list, so awaitUnity and the LoginSucceed scan at
        // the end of the WeChat test cannot match a message from an earlier test.
        UnityPlayer.messages.clear();
        // as Android would, binding the float-ball service the login starts hands over its binder
        Application app = RuntimeEnvironment.getApplication();
        FloatBallService ballService = Robolectric.setupService(FloatBallService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatBallService.class), ballService.onBind(null));
        // setup() runs the activity through create, start and resume. awaitUnity then blocks until
        // the SDK's init reports InitSucceed, so Login() is not called before init has finished.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitUnity("InitSucceed");
    }

    /** The game logs out, and the account the login saved is forgotten (the next test would log it in again). */
    @After
    public void logOutAndForgetTheAccount() throws Exception {
        // The session is read before Logout() runs, because the account deletion below needs the
        // user it names.
        Session session = CallbackResultService.mSession;
        game.Logout();
        // Runs the work that logout posted to the main looper before the account is deleted.
        shadowOf(Looper.getMainLooper()).idle();
        if (session != null) {
            // A single-thread executor is handed in so the test can wait for the delete.
            // shutdown() lets the queued task finish, and awaitTermination blocks up to 10 s for
            // it.
            ExecutorService io = Executors.newSingleThreadExecutor();
            UserManager.getInstance().setExcutor(io);
            UserManager.getInstance().deleteUser(session.toUserInfo(), RuntimeEnvironment.getApplication());
            io.shutdown();
            io.awaitTermination(10, TimeUnit.SECONDS);
            UserManager.getInstance().setExcutor(null);   // it makes a new one when next needed
        }
        // With no session left, the next test begins logged out, and its @After has nothing stale
        // to delete.
        CallbackResultService.mSession = null;
    }

    /** The game's Login() opens the login screen; the button with that id name is tapped. */
    private LoginActivity tapOnLoginScreen(String idName) {
        game.Login();
        // This is the intent that Login() started. Building LoginActivity from it gives the screen
        // the same extras it would get on a device.
        Intent intent = shadowOf(game).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Utils.isFastClick keeps the last tap's time across tests, while the clock starts again at
        // each test: each test taps later than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2 * ++taps));
        // getIdentifier looks the id up by name and returns 0 when there is none. findViewById
        // then yields null, and the assertion prints the fragments actually shown.
        View button = login.findViewById(login.getResources().getIdentifier(idName, "id", login.getPackageName()));
        assertNotNull("no " + idName + " on " + login.getSupportFragmentManager().getFragments(), button);
        button.performClick();
        return login;
    }

    private String loggedInUser() throws Exception {
        // The message's "msg" field is itself JSON text, so it is parsed a second time to read
        // userId.
        return new JSONObject(awaitUnity("LoginSucceed").getString("msg")).getString("userId");
    }

    @Test
    public void tapTapLoginEndsWithTheServersUser() throws Exception {
        // Registering a PackageInfo with this package name makes the shadow package manager report
        // the app as installed, so the login screen takes that provider's path.
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        shadowOf(game.getPackageManager()).installPackage(tapTap);

        tapOnLoginScreen("ll_taptap");

        String userId = loggedInUser();
        // lastRequest returns the JSON body last sent to that route, or null if none was sent. The
        // WeChat test relies on the null.
        JSONObject sent = SdkServer.lastRequest("pf:user/login");
        assertEquals("1006", sent.getString("mode"));
        assertEquals("tap_open-tap0001", sent.getString("user_open_id"));
        // A non-null account shows the server holds the user that the game was told about.
        assertNotNull(SdkServer.account(userId));
    }

    @Test
    public void aliOneKeyLoginEndsWithTheUserOfTheSimNumber() throws Exception {
        tapOnLoginScreen("ll_phone");

        String userId = loggedInUser();
        // The login request must carry the prefixed SIM number from the auth helper, and the user
        // returned must be the one the server maps to that number.
        assertEquals("onekey-" + PhoneNumberAuthHelper.simNumber, SdkServer.lastRequest("pf:user/login").getString("user_phone_code"));
        assertEquals(SdkServer.userIdOf(PhoneNumberAuthHelper.simNumber), userId);
    }

    @Test
    public void weChatMissingEndsWithoutALogin() throws Exception {
        // No package is installed for this button, so the flow is expected to stop on the login
        // screen.
        LoginActivity login = tapOnLoginScreen("ll_weixin");

        // Flushes any posted work, so a late login or finish() would show up before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!login.isFinishing());
        assertEquals(null, SdkServer.lastRequest("pf:user/login"));
        for (String m : UnityPlayer.messages) {
            assertTrue(m, !m.contains("LoginSucceed"));
        }
    }
}
