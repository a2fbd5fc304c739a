/*
 * Tests the privacy gate at launch: the first launch shows the policy text with agree and refuse
 * buttons. Agreeing remembers the choice, starts the splash activity named in AFTER and finishes
 * the gate. Refusing only finishes. A later launch after agreeing starts the splash at once
 * without showing the buttons. The last test runs the server and waits for the policy page to be
 * fetched and loaded into the WebView.
 */
package com.sytevo.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.sytevo.ttsj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import sdkserver.SdkServer;

/** J2: the privacy gate at launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPrivacyActivityTest {
    /**
     * Compared as a string against the class name in the intent the gate starts.
     */
    private static final String AFTER = "fusion.mj.communal.element.SplashScreenActivity";

    @Test
    public void agreeRemembersAndGoesOnAndTheNextLaunchGoesStraightOn() {
        LaunchPrivacyActivity first = Robolectric.buildActivity(LaunchPrivacyActivity.class).setup().get();
        assertNotNull(first.findViewById(R.id.privacy_text));
        // Nothing is started before the player chooses.
        assertNull(shadowOf(first).getNextStartedActivity());

        ((Button) first.findViewById(R.id.agree_button)).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(AFTER, next.getComponent().getClassName());
        assertTrue(first.isFinishing()); // back does not return to the gate

        // Only create() is run: the remembered choice is acted on at creation, so the second gate
        // never shows its layout.
        ActivityController<LaunchPrivacyActivity> again = Robolectric.buildActivity(LaunchPrivacyActivity.class).create();
        assertNull(again.get().findViewById(R.id.agree_button));
        assertEquals(AFTER, shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        // The remembered launch also finishes the gate, so back does not return to it.
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void refuseCloses() {
        LaunchPrivacyActivity activity = Robolectric.buildActivity(LaunchPrivacyActivity.class).setup().get();
        ((Button) activity.findViewById(R.id.refuse_button)).performClick();
        assertTrue(activity.isFinishing());
        // Refusing starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void policyPageIsFetchedFromTheServerAndShown() throws Exception {
        // Only this test runs a server; the others run without one.
        SdkServer.start();
        try {
            LaunchPrivacyActivity activity = Robolectric.buildActivity(LaunchPrivacyActivity.class).setup().get();
            ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.privacy_text));
            // Up to 200 turns of 50 ms; ShadowWebView records the last loadDataWithBaseURL call,
            // which stays null until the fetched page is loaded.
            for (int i = 0; i < 200 && web.getLastLoadDataWithBaseURL() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The base URL is the policy page's address on the server.
            assertEquals("https://rh-api.sdk.example/privacy.html", web.getLastLoadDataWithBaseURL().baseUrl);
            // The loaded data must contain the policy's title text, showing that the fetched page,
            // not a blank one, was shown.
            assertTrue(web.getLastLoadDataWithBaseURL().data.contains("隐私政策"));
        } finally {
            SdkServer.stop();
        }
    }
}
