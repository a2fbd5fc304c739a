/*
 * Static helpers that start the SDK in a Robolectric test and operate its screens. start must run
 * first in each test. It starts SdkServer, clears the login log and the session, and uses
 * reflection to reset SDK statics left over from an earlier test. It then points UrlBuilder at the
 * server, registers the float-ball binder, builds the game activity and runs init. The screen
 * helpers open LoginActivity from the intent the SDK records on the game activity. Every view
 * action is followed by running the main looper, so posted work and fragment changes finish before
 * the test checks anything.
 */
package cn.mj.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.apiAndCallback.UrlBuilder;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.db.UserDataBase;
import cn.mj.sdk.entry.InitInfo;
import cn.mj.sdk.ui.account.login.FirstFragment;
import cn.mj.sdk.ui.account.login.account.AccountLoginFragment;
import cn.mj.sdk.ui.floatView.FloatBallService;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.util.Utils;

import com.sytevo.ttsj.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * Test support: the SDK as the game starts it (the app's MainApplication runs the SDK's application
 * hooks; then the URL set and init against the stand-in server) and LoginActivity opened as the
 * SDK opens it.
 */
final class CnuiSdk {
    /** What reached the game's LoginCallback: "code:uid". */
    static final List<String> logins = new ArrayList<>();
    /**
     * Plain host activity rebuilt by each start; the SDK launches its screens from it, and tests
     * read the launch intents from its shadow.
     */
    static Activity game;

    static void start() throws Exception {
        SdkServer.start();
        logins.clear();
        CallbackResultService.mSession = null;
        // The fast-tap guard keeps the last tap's time of an earlier test's clock.
        set(Utils.class, "lastClickTime", 0L);
        // The account API and the saved-account store keep an earlier test's app and its files.
        set(ApiClient.class, "appClient", null);
        set(UserDataBase.class, "instance", null);
        set(UserManager.getInstance(), "dbUser", null);
        // The two stores are private fields of the UserManager singleton, so each is fetched by
        // reflection before its cacheFilePath is cleared.
        for (String store : new String[]{"datUser", "propertiesUser"}) {
            Field f = UserManager.class.getDeclaredField(store);
            f.setAccessible(true);
            set(f.get(UserManager.getInstance()), "cacheFilePath", null);
        }
        // pfa sends account requests to SdkServer.PF, and pfl names a separate log host.
        UrlBuilder.getInstance().init(new JSONObject().put("pfa", SdkServer.PF)
                .put("pfl", "https://pf-log.sdk.example/").toString());
        // As Android would, binding the float-ball service that the login starts hands over its binder.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatBallService.class),
                Robolectric.setupService(FloatBallService.class).onBind(null));
        // setup takes the activity through create, start and resume, so it is ready to start other
        // activities.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        init();
    }

    static void set(Object target, String field, Object value) throws Exception {
        // A Class target serves static fields, where Field.set ignores the object. An instance
        // target is searched only on its own class, so inherited fields are not found.
        Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** SDK init as the channel module runs it. */
    static void init() {
        // Clearing initResult keeps an earlier init's result from counting.
        CallbackResultService.initResult = null;
        InitInfo info = new InitInfo();
        info.setAppid("100001");
        info.setPackageId("1");
        info.setGameId("200001");
        // A one-element array lets the lambda record the code. It stays -1 until the callback, and
        // any code other than 0 makes await time out after 10 s.
        final int[] code = {-1};
        SdkCenterManger.getInstance().init(game, info, (c, msg) -> code[0] = c);
        await(() -> code[0] == 0);
        // The storage permission was asked today, so the screens do not ask again (J28 asks).
        SpUtils.setLongValue(game, "mj_request_wr", System.currentTimeMillis() / 1000);
    }

    static LoginActivity openLogin() {
        // Each login the game hears is logged as the code and the uid, for example "0:" followed
        // by the uid.
        SdkCenterManger.getInstance().showloginView(game,
                (code, uid, ts, sign, msg, age, realName, visitor) -> logins.add(code + ":" + uid));
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return open(LoginActivity.class, intent);
    }

    /** The account screen, reached from the first screen's "account login". */
    static LoginActivity accountScreen() {
        LoginActivity a = openLogin();
        // The failure message carries the shown fragment and the session, for diagnosis.
        assertTrue(String.valueOf(shown(a)) + " " + CallbackResultService.mSession, shown(a) instanceof FirstFragment);
        tap(a, R.id.nomal_login);
        assertTrue(shown(a) instanceof AccountLoginFragment);
        return a;
    }

    static void agree(Activity a) {
        ((CheckBox) a.findViewById(R.id.cb_acceptAgreement)).setChecked(true);
    }

    static void login(Activity a, String name, String password) {
        type(a, R.id.pb_login_account_username, name);
        type(a, R.id.pb_login_account_password, password);
        agree(a);
        tap(a, R.id.pb_login_account_login);
    }

    /** Whether the next LoginActivity with a session starts the auto-login (once per process). */
    static void autoLoginNext(boolean auto) throws Exception {
        set(LoginActivity.class, "hasLoginAuto", !auto);
    }

    static <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup runs create, start and resume, and idle then runs whatever those steps posted.
        A a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    static Fragment shown(LoginActivity a) {
        // Idling first commits pending fragment transactions, so the returned fragment is the one
        // currently in the content container.
        idle();
        return a.getSupportFragmentManager().findFragmentById(a.getContentId());
    }

    /** Opens the screen by its route in a new LoginActivity (the account screen opens first). */
    static LoginActivity screen(String route, Class<?> expected) throws Exception {
        // Passing false turns off the auto-login, so the route's screen is shown rather than a
        // login in progress.
        autoLoginNext(false);
        LoginActivity a = openLogin();
        BRouter.get().jump(a, a.getContentId(), route, null);
        assertEquals(expected, shown(a).getClass());
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A tap, a while after the last one (the screens drop taps that come too fast). */
    static void tap(Activity a, int id) {
        // Each tap moves the shadow SystemClock 2 s ahead, so back-to-back taps in a test are not
        // dropped as too fast.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // performClick returns true only when a click listener ran, so tapping a view that has
        // none fails the test.
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    static void idle() {
        // Runs every main-looper task that is due by the shadow clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls up to 10 s, running the main looper, for the server's answers to arrive. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        // Each round checks the condition, then runs the looper and sleeps 20 ms so server threads
        // can answer. The timeout message includes the last toast, which often shows why the wait
        // failed.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
