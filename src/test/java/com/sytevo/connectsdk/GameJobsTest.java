/*
 * Covers the game's other calls through MainActivity: app start, init without a server, exit, ads,
 * customer service, play-time limits, the account ban check and pushed orders. Tests that need the
 * game build it with startGame, and those that need an account use logIn. logIn reuses
 * GameAccountPayTest.login after clearing the saved session and wiring the float-ball binder.
 * field() reads private SDK members by reflection, such as timer runnables, playTimestamp and
 * forbidsCheck, so a test can run a timer's task at once or measure what it adds. The server is
 * started per class and again per test; tearDown closes the game only when a test built it.
 */
package com.sytevo.connectsdk;

import static com.sytevo.connectsdk.MainActivityTest.awaitUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;


import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.ChannelSdk;
import cn.mj.sdk.GameSdk;
import cn.mj.sdk.ui.dialog.AntiAddictionDialog;
import cn.mj.sdk.ui.dialog.TipsWithThreeActionsDialog;
import cn.mj.sdk.ui.floatView.FloatBallService;

import com.sytevo.ttsj.R;
import com.unity3d.player.UnityPlayer;
import com.valtato.monitor.sdk.AdMonitorManage;
import com.valtato.monitor.sdk.MonitorManage;

import fusion.mj.communal.element.SplashScreenActivityTest;
import fusion.mj.communal.primary.PolymerChannelSdk;
import fusion.mj.communal.utils.CrashHandler;
import fusion.mj.means.module.ModuleFactory;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** Issue 9's game jobs J1, J4 (failure), J15-J17, J21 and J27, through MainActivity on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * Stays null in tests that never build the game, which tearDown checks.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @BeforeClass
    public static void serverUp() throws Exception {
        SdkServer.start(); // the application asks for its URL set before @Before
    }

    @AfterClass
    public static void serverDown() {
        SdkServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        UnityPlayer.messages.clear();
        // Restarted for each test because another test class may have stopped the server; j4 also
        // sets it down inside a test.
        SdkServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy(); // the game closes (the SDK's module outlives the test's app)
        }
    }

    private void startGame() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        awaitUnity("InitSucceed");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls (bounded, about 10 s) while running the main looper until the supplier gives non-null. */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        // At most 200 turns of 50 ms, about 10 s; it returns null on timeout instead of failing,
        // so each caller asserts with its own message.
        for (int i = 0; i < 200; i++) {
            idle();
            T t = what.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * getDeclaredField finds only fields declared in exactly that class, so owner must be the
     * declaring class, for example GameSdk for playTimestamp, even when target's own class is a
     * subclass.
     */
    private static Object field(Object target, Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static GameSdk channel() {
        // The cast fails if the channel module the factory returns is not a GameSdk.
        return (GameSdk) ModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication());
    }

    /** Login() and the account screen as a player uses them (GameAccountPayTest.login); returns the user id the game got. */
    private String logIn() throws Exception {
        String uid = SdkServer.addAccount("player21", "pass0021");
        // The SDK's statics outlive Robolectric's app: no saved session of an earlier test.
        CallbackResultService.mSession = null;
        // As Android would, binding the float-ball service that the login starts hands over its binder.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatBallService.class),
                Robolectric.setupService(FloatBallService.class).onBind(null));
        assertEquals(uid, GameAccountPayTest.login(game, "player21", "pass0021").getString("userId"));
        // Cleared so later waits see only messages sent after login.
        UnityPlayer.messages.clear();
        return uid;
    }

    @Test
    public void j1AppStartCreatesTheChannelModuleCrashHandlerAndAdMonitor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Robolectric application is the manifest's MainApplication, so its startup has
        // already run.
        assertTrue(app instanceof MainApplication);
        assertTrue(ModuleFactory.getInstance().getChannelModule(app) instanceof ChannelSdk);
        // The crash handler must be installed as the default handler and hold this application as
        // its context.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertSame(app, field(CrashHandler.getInstance(), CrashHandler.class, "context"));
        // module_ad_name's AnyThink module was created and initialised with this application.
        List<?> modules = (List<?>) field(AdMonitorManage.getInstance(), AdMonitorManage.class, "listenerArrayList");
        assertEquals(1, modules.size());
        assertSame(app, field(modules.get(0), modules.get(0).getClass(), "mApplication"));
    }

    @Test
    public void j1AppStartGoesOnWithoutAChannelModule() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // withoutAChannelModule runs the block while no channel module is available; onCreate must
        // still complete and leave the factory with none.
        SplashScreenActivityTest.withoutAChannelModule(() -> {
            app.onCreate();
            assertNull(ModuleFactory.getInstance().getChannelModule(app));
        });
    }

    @Test
    public void j4InitWithTheServerDownAnswersInitFailed() throws Exception {
        // Set down before the activity is built, so init's first request already fails.
        SdkServer.setDown(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitUnity("InitFailed");
    }

    /** Blocks System.exit, which the SDK calls after onExit; Robolectric's ShadowProcess records killProcess. */
    @SuppressWarnings("removal")
    private static class NoExit extends SecurityManager {
        /**
         * The permission checks are left empty so every other operation is allowed; only checkExit
         * refuses, which turns the SDK's System.exit into an exception the test can catch.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The status is put in the message so the test can assert exit code 0.
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void j15ExitShowsTheDialogAndConfirmAnswersExitSucceedThenEndsTheProcess() throws Exception {
        startGame();
        game.Exit();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TipsWithThreeActionsDialog && dialog.isShowing());
        // Installed just before the click so only the exit it triggers is blocked; finally removes
        // it again.
        System.setSecurityManager(new NoExit());
        try {
            dialog.findViewById(R.id.tv_dialog_action).performClick();
            // Reached only if the click returned without an exit call.
            fail("the SDK did not end the process");
        } catch (SecurityException e) {
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // ExitSucceed was sent before the exit, so it is already in the messages.
        awaitUnity("ExitSucceed");
        // ShadowProcess records the killProcess call instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void j16PlayAdAnswersPlayAdSucceedFromTheAdService() throws Exception {
        startGame();
        game.PlayAd();
        awaitUnity("PlayAdSucceed");
        // A further idle gives a late PlayAdFailed the chance to arrive before the check below.
        idle();
        assertFalse(UnityPlayer.messages.toString(), UnityPlayer.messages.toString().contains("PlayAdFailed"));
    }

    @Test
    public void j16PlayAdWithoutAnAdModuleAnswersOnlyPlayAdFailed() throws Exception {
        startGame();
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data is removed from the installed package info after start, so PlayAd finds no
        // ad module name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("module_ad_name");
        game.PlayAd();
        awaitUnity("PlayAdFailed");
        idle();
        assertFalse(UnityPlayer.messages.toString(), UnityPlayer.messages.toString().contains("PlayAdSucceed"));
    }

    @Test
    public void j17OpenCustomerServiceReachesTheSdkAndAnswersSucceed() throws Exception {
        startGame();
        game.OpenCustomerService();
        awaitUnity("OpenCustomerServiceSucceed");
        // The toast is the SDK's confirmation naming the open_customer_service type.
        assertEquals("成功调用optcApi接口type:open_customer_service", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j21PlayTimeUpShowsTheAntiAddictionDialogWhoseOkLogsOut() throws Exception {
        startGame();
        // The play time the SDK reports at login is answered "time is up" (an error code; code 0 with
        // surplus_time <= 0 shows nothing). The minute timer counts wall-clock time, which the test cannot skip.
        String route = "pf:user/user_online_time";
        // The next play-time request answers error code 1 with this message, and the login's
        // play-time report is that request.
        SdkServer.failNext(route, 1, "今日游戏时间已用完");
        logIn();
        // Polls until the latest dialog is the anti-addiction one; another dialog shown in the
        // meantime does not count.
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog ? ShadowDialog.getLatestDialog() : null);
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), dialog != null && dialog.isShowing());
        // is_before_login shows that the failed request was the login-time report, not the minute
        // timer.
        assertTrue(SdkServer.lastRequest(route).getBoolean("is_before_login"));
        // The dialog shows the server's message as sent.
        assertEquals("今日游戏时间已用完", ((TextView) dialog.findViewById(R.id.tvDesc)).getText().toString());
        // The dialog's action button logs the player out, which the game hears as LogoutSucceed.
        dialog.findViewById(R.id.btn_action).performClick();
        awaitUnity("LogoutSucceed");
    }

    @Test
    public void j21PlayTimeLeavesOutTheTimeInTheBackground() throws Exception {
        startGame();
        logIn();
        controller.pause();
        // Read while paused. After 3 s in the background, the time added by the resume must stay
        // under 2000 ms; had the background time counted, it would be at least about 3000.
        long played = (long) field(channel(), GameSdk.class, "playTimestamp");
        Thread.sleep(3000); // in the background (the play clock is the wall clock)
        controller.resume();
        Thread.sleep(500); // the minute timer's first run, 100 ms after the resume
        long added = (long) field(channel(), GameSdk.class, "playTimestamp") - played;
        assertTrue(String.valueOf(added), added < 2000);
        game.Logout();
        awaitUnity("LogoutSucceed");
    }

    @Test
    public void j21ForbidsCode1001LogsOut() throws Exception {
        startGame();
        String uid = logIn();
        // The server now reports this account as forbidden on its next ban check.
        SdkServer.forbid(uid);
        Object check = field(channel(), PolymerChannelSdk.class, "forbidsCheck");
        // The check's heartbeat task runs on its own thread at once; join waits up to 10 s for it
        // to finish.
        Thread heart = new Thread((Runnable) field(check, check.getClass(), "heartRunnable"));
        heart.start(); // as the SDK's timer runs it, five minutes after login
        heart.join(10000);
        // The ban check must send the logged-in user's id.
        assertEquals(uid, SdkServer.lastRequest("rh:user/forbids").getString("user_id"));
        awaitUnity("LogoutSucceed");
    }

    @Test
    public void j27PushOrderTimerHandsThePushedOrderToMonitorManage() throws Exception {
        startGame();
        logIn();
        List<Map<String, String>> seen = new CopyOnWriteArrayList<>();
        MonitorManage.getInstance().addMonitorListener(seen::add);
        // The push-collect task is run directly so the test need not wait for its timer.
        Runnable timer = (Runnable) field(channel(), GameSdk.class, "pushCollectRunnable");
        timer.run(); // no order waits: nothing is collected
        // The first run's request must reach the server before a reply is queued for the next one.
        assertNotNull(await(() -> SdkServer.lastRequest("rh:order/get_push_order")));
        // Queues order_id and amount for the next answer on this route; the amount 6 reaches the
        // listener as "6.0".
        SdkServer.reply("rh:order/get_push_order", "order_id", "900777");
        SdkServer.reply("rh:order/get_push_order", "amount", 6);
        timer.run();
        Map<String, String> order = await(() -> seen.stream().filter(m -> "order".equals(m.get("event"))).findFirst().orElse(null));
        // On failure the message lists every event seen; order may be null when the wait timed
        // out.
        assertEquals(String.valueOf(seen), "900777", order == null ? null : order.get("order_id"));
        assertEquals("6.0", order.get("amount"));
        // pay_type is not in the queued reply, so it comes from the SDK.
        assertEquals("weixinpay", order.get("pay_type"));
        // Exactly one order event: the first, empty run produced none, and the second was not
        // reported twice.
        assertEquals(1, seen.stream().filter(m -> "order".equals(m.get("event"))).count());
        MonitorManage.getInstance().addMonitorListener(null);
        game.Logout();
        awaitUnity("LogoutSucceed");
    }
}
