/*
 * Checks that the application registers a receiver for the fusionReceiver action and that the
 * broadcast's "content" extra drives ReleaseSwitch.SHOW_LOG. "close_log" leaves the flag off,
 * while "open_log" turns it on and also stores open_log=true in the bqi_user_shell preferences.
 * tearDown resets SHOW_LOG because it is a static flag shared by every test in the process.
 */
package fusion.mj.communal.element;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import fusion.mj.communal.ReleaseSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23 (first part): the debug-log switch broadcast, with the receiver the application registers. */
@RunWith(RobolectricTestRunner.class)
public class FusionReceiverTest {
    private static final String ACTION = "fusion.mj.communal.element.fusionReceiver";

    @After
    public void tearDown() {
        ReleaseSwitch.SHOW_LOG = false;
    }

    @Test
    public void openLogTurnsLoggingOnAndPersistsItOtherContentDoesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver must already exist from application startup, since the test itself
        // registers nothing.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(ACTION)).isEmpty());

        app.sendBroadcast(new Intent(ACTION).putExtra("content", "close_log"));
        // Broadcasts are delivered through the main looper, so it must be idled before the flag is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ReleaseSwitch.SHOW_LOG);

        app.sendBroadcast(new Intent(ACTION).putExtra("content", "open_log"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReleaseSwitch.SHOW_LOG);
        assertTrue(app.getSharedPreferences("bqi_user_shell", Context.MODE_PRIVATE).getBoolean("open_log", false));
    }
}
