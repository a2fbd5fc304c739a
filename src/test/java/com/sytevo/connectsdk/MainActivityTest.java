/*
 * Checks that MainActivity's start answers the game with InitSucceed, carrying the agreement and
 * privacy page addresses, and that the OAID read started by init saves no crash. It also holds
 * awaitUnity, the wait all the game tests use to read UnityPlayer.messages. The server is started
 * for the class and again before each test, and stopped after each test.
 */
package com.sytevo.connectsdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/** The game's start and the calls the game makes, through MainActivity on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Up before the application starts, which asks for its URL config at once. */
    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @Before
    public void setUp() throws Exception {
        UnityPlayer.messages.clear();
        SdkServer.start();
    }

    @After
    public void tearDown() {
        // Stopped after each test, which is why the other classes start the server again in their
        // setUp.
        SdkServer.stop();
    }

    /** Waits (bounded) for a message of this type to reach Unity, running the main looper meanwhile. */
    public static JSONObject awaitUnity(String type) throws Exception {
        // A 15 s wall-clock deadline; each pass idles the main looper and then scans the messages.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Held while iterating because SDK threads may add messages at the same time.
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) {
                    JSONObject json = new JSONObject(m);
                    if (type.equals(json.getString("type"))) {
                        // The first matching message in arrival order wins, so an older message of
                        // the same type would be returned; tests clear the list to avoid that.
                        return json;
                    }
                }
            }
            Thread.sleep(50);
        }
        // The error lists everything that did arrive, to show what the SDK sent instead.
        throw new AssertionError("no " + type + " reached Unity; got " + UnityPlayer.messages);
    }

    @Test
    public void initFromTheGameAnswersInitSucceedWithTheAgreementPages() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        JSONObject msg = new JSONObject(awaitUnity("InitSucceed").getString("msg"));
        assertTrue(msg.getString("agreement_url").startsWith("https://"));
        assertTrue(msg.getString("private_url").startsWith("https://"));
        // The OAID read that init starts (J25) runs with a usable context: no crash is saved.
        assertNull(new File(RuntimeEnvironment.getApplication().getFilesDir(), "fusion_crash").listFiles());
    }
}
