/*
 * Runs SplashScreenActivity against SdkServer, which answers api_url/get_before, and checks the
 * consent panel and the move on to the game. openWithPanel waits until that answer has filled the
 * panel title and then checks its texts. click() performs a click, idles the looper and returns
 * the next started intent, or null. Consent is read back from the fusion_config_<versionCode>
 * preferences, so it is kept per app version code. The tests cover the two link pages, the OK and
 * cancel buttons, a consent stored before launch, and a manifest naming a missing channel module.
 */
package fusion.mj.communal.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import fusion.mj.communal.ui.notice.CommonWebFragment;
import fusion.mj.communal.utils.various.AppInfo;
import fusion.mj.communal.utils.various.ResUtils;
import fusion.mj.means.module.ModuleFactory;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

/** J3: the SDK splash asks api_url/get_before, shows the consent panel and goes on to the game. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private static final String GAME = "com.sytevo.connectsdk.MainActivity";

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    /**
     * Ids are resolved by resource name at run time through ResUtils rather than through generated
     * constants.
     */
    private View view(SplashScreenActivity s, String id) {
        return s.findViewById(ResUtils.getInstance().getIdResByName(id));
    }

    private SplashScreenActivity openWithPanel() throws Exception {
        SplashScreenActivity s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TextView title = (TextView) view(s, "tv_title");
        // The title stays empty until the get_before answer arrives from the network, so this
        // waits up to ten real seconds for it.
        for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, view(s, "ll_content").getVisibility());
        assertEquals("用户协议与隐私政策", title.getText().toString());
        assertEquals("请阅读并同意《用户协议》与《隐私政策》后进入游戏。", ((TextView) view(s, "tv_desc")).getText().toString());
        return s;
    }

    private Intent click(SplashScreenActivity s, String id) {
        view(s, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(s).getNextStartedActivity();
    }

    private boolean agreed(SplashScreenActivity s) {
        return s.getSharedPreferences("fusion_config_" + AppInfo.getInstance().getVersionCode(), Context.MODE_PRIVATE)
                .getBoolean("agreen_protocol", false);
    }

    @Test
    public void panelLinksOpenTheWebPagesAndOkStoresConsentAndStartsTheGame() throws Exception {
        SplashScreenActivity s = openWithPanel();

        Intent privacy = click(s, "tv_privacy");
        assertEquals(2, privacy.getIntExtra("type", -1));
        // The link pages are served from SdkServer.RH, and privacy.html opens as a type 2
        // NoticeActivity.
        assertEquals(SdkServer.RH + "privacy.html", privacy.getStringExtra("url"));
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class, privacy).setup().get();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof CommonWebFragment);
        WebView web = NoticeActivityTest.find(page.getWindow().getDecorView(), WebView.class);
        assertEquals(SdkServer.RH + "privacy.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(ResUtils.getInstance().getIdResByName("btn_back")).performClick();
        assertTrue(page.isFinishing());

        assertEquals(SdkServer.RH + "agreement.html", click(s, "tv_user_agreement").getStringExtra("url"));

        Intent game = click(s, "btn_ok");
        assertTrue(agreed(s));
        assertEquals(GAME, game.getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void storedConsentWithoutASplashPictureStartsTheGameOnce() {
        // commit() writes synchronously, so the flag is stored before the activity reads it during
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("fusion_config_" + AppInfo.getInstance().getVersionCode(),
                Context.MODE_PRIVATE).edit().putBoolean("agreen_protocol", true).commit();
        SplashScreenActivity s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GAME, shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // A second empty poll proves the game was started only once.
        assertNull(shadowOf(s).getNextStartedActivity());
        assertTrue(s.isFinishing());
    }

    @Test
    public void withoutAChannelModuleThePanelStillShows() throws Throwable {
        withoutAChannelModule(this::openWithPanel);
    }

    /** Runs start as a process whose manifest names a channel module that isn't there would. */
    public static void withoutAChannelModule(ThrowingRunnable start) throws Throwable {
        Context app = RuntimeEnvironment.getApplication();
        // Points the fusion_userimp meta-data at a class name that doesn't exist.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("fusion_userimp", "x.NoSuchChannel");
        // ModuleFactory's cached instance is cleared by reflection so that start() builds a new
        // one from the altered meta-data. The finally block puts the old instance back so later
        // code keeps the working factory.
        Field instance = ModuleFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object factory = instance.get(null);
        instance.set(null, null); // a process started with this manifest
        try {
            start.run();
        } finally {
            instance.set(null, factory);
        }
    }

    @Test
    public void cancelWhenLoginIsRequiredOnlyWarns() throws Exception {
        SplashScreenActivity s = openWithPanel();
        // With login required (the server's default answer), cancel starts nothing and shows an
        // AlertDialog. Confirming it leaves the splash open and consent unstored.
        assertNull(click(s, "btn_cancle"));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(s.isFinishing());
        assertFalse(agreed(s));
    }

    @Test
    public void cancelWhenLoginIsNotRequiredGoesInWithoutConsent() throws Exception {
        // Overrides is_login in the get_before answer to 0, after which cancel starts the game
        // without storing consent.
        SdkServer.reply("rh:api_url/get_before", "is_login", 0);
        SplashScreenActivity s = openWithPanel();
        assertEquals(GAME, click(s, "btn_cancle").getComponent().getClassName());
        assertFalse(agreed(s));
    }
}
