/*
 * Checks a hidden switch on the account-login screen. Tapping the log config label nine times does
 * nothing visible, and the tenth tap asks for a permission; once that is granted, a FloatLogView
 * window is attached. The test inits the SDK and opens the login screen the way a game would, then
 * drives the activity's permission callback by hand, because Robolectric records permission
 * requests without answering them. It reuses FlyingBallTest's service binding and window lookup
 * helpers.
 */
package cn.mj.sdk.ui.floatView;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.entry.InitInfo;

import com.sytevo.ttsj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sdkserver.SdkServer;

/** J23 (hidden debug mode): ten taps within two seconds on the login screen's label show the log window. */
@RunWith(RobolectricTestRunner.class)
public class FloatLogViewTest {

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        // Login binds FloatBallService, so the binder must be registered before showloginView
        // runs.
        FlyingBallTest.bindBallService();
    }

    @After
    public void tearDown() {
        // FlyingBall is a singleton, so destroying it keeps its windows from leaking into the next
        // test.
        FlyingBall.getInstance().destroy();
        SdkServer.stop();
    }

    @Test
    public void tenTapsOnTheLabelTurnDebugOnAndShowTheLogWindow() {
        // A plain Activity serves as the game host; the SDK only needs a context to start its
        // screens from.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        InitInfo info = new InitInfo();
        info.setAppid("1001");
        info.setGameId("2001");
        info.setPackageId("1");
        // The init callback is ignored here; this test needs only the state init sets up before
        // the login screen opens.
        SdkCenterManger.getInstance().init(game, info, (code, msg) -> { });
        SdkCenterManger.getInstance().showloginView(game, (code, uid, ts, sign, msg, age, rn, visitor) -> { });
        Intent login = shadowOf(game).getNextStartedActivity();
        // showloginView may start other activities first, so intents are popped until one targets
        // LoginActivity.
        while (!LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = shadowOf(game).getNextStartedActivity();
        }
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        FlyingBallTest.idle();
        // Switches to the account-login layout, which holds the log config label.
        screen.findViewById(R.id.nomal_login).performClick();   // account login
        FlyingBallTest.idle();

        TextView label = screen.findViewById(R.id.pb_log_config_tv);
        // After nine taps no permission has been asked for; the tenth tap is what crosses the
        // threshold.
        for (int i = 0; i < 9; i++) label.performClick();
        assertNull(shadowOf(screen).getLastRequestedPermission());
        label.performClick();
        // The request is answered with a grant under the same request code, which is what lets the
        // screen go on to open the log window.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        FlyingBallTest.idle();

        // window() returns the newest attached root of that class, or null if there is none.
        FloatLogView log = FlyingBallTest.window(FloatLogView.class);
        assertTrue(log != null && log.isAttachedToWindow());
    }
}
