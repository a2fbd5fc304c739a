/*
 * Drives FusionChaActivity under Robolectric against the local SdkServer fake to check its pay
 * page and the order check that follows. The page must load in its WebView with an "Android"
 * User-Agent header, and the order check may only run after the page's bridge has reported
 * payClick. setUp starts the server, seeds PolymerUrls from UrlResult's JSON and installs a
 * listener that records onPaySuc and onPayFail. Each test opens the page through open(), closes
 * it, and then pumps the main looper until the listener has answered or a deadline passes.
 */
package fusion.mj.communal.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import fusion.mj.communal.bean.UrlResult;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.means.callback.FusionsdkListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import sdkserver.SdkServer;

/** J14 (H5 part): the pay page in ChaView, its webView bridge, and the order check after payClick. */
@RunWith(RobolectricTestRunner.class)
public class FusionChaActivityTest {
    private static final String PAGE = "https://pf-pay.sdk.example/h5pay?order=1";
    /**
     * Volatile, so a write from whichever thread delivers the listener callback is seen by the
     * polling loop in the test.
     */
    private volatile String paySuc;
    private volatile String payFail;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        PolymerUrls.getInstance().init(new UrlResult().buildJson());
        // The listener is set through a static setter, so it outlives this test instance unless
        // tearDown clears it again.
        FusionChaActivity.setINafsdkListener(new FusionsdkListener() {
            @Override public void initSuc(String msg) { }
            @Override public void initFailed(String msg) { }
            @Override public void onLoginSuc(String extraInfo) { }
            @Override public void onLoginFailed(String msg) { }
            @Override public void onLogout(boolean isSuc) { }
            @Override public void onPaySuc(String msg) { paySuc = msg; }
            @Override public void onPayFail(String desc) { payFail = desc; }
            @Override public void onExit() { }
            @Override public void onResult(int code, String msg) { }
        });
    }

    @After
    public void tearDown() {
        FusionChaActivity.setINafsdkListener(null);
        SdkServer.stop();
    }

    /**
     * setup() runs the whole launch lifecycle, so the WebView already holds the loaded page when
     * this returns.
     */
    private ActivityController<FusionChaActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FusionChaActivity.class)
                .putExtra("url", PAGE).putExtra("channel_id", 1).putExtra("channel_name", "daqian");
        return Robolectric.buildActivity(FusionChaActivity.class, intent).setup();
    }

    @Test
    public void payClickThenCloseQueriesTheOrderAndReportsTheUnpaidOrder() throws Exception {
        ActivityController<FusionChaActivity> controller = open();
        FusionChaActivity page = controller.get();
        // find is the depth-first search from NoticeActivityTest and returns the first WebView in
        // the decor tree.
        WebView web = NoticeActivityTest.find(page.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertEquals("Android", shadow.getLastAdditionalHttpHeaders().get("User-Agent"));

        ((FusionChaActivity.DaqianCutJS) shadow.getJavascriptInterface("webView")).payClick();
        // The first ImageView found in the decor tree is the close control, and clicking it
        // finishes the page with result code 1.
        NoticeActivityTest.find(page.getWindow().getDecorView(), ImageView.class).performClick();
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultCode());
        controller.pause().stop().destroy();

        // Advances the main looper's fake clock five seconds so work posted with a delay up to
        // that runs. The loop then waits up to 100 × 100 ms of real time for the network answer,
        // idling each round so a callback posted back to the main thread is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < 100 && payFail == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the server answered stauts false (an error would carry its message under the blank key)
        assertEquals("{\"\":\"\"}", payFail);
        assertNull(paySuc);
        // lastRequest for "rh:order/check_h5" being present proves the check actually reached the
        // server.
        assertNotNull(SdkServer.lastRequest("rh:order/check_h5"));
    }

    @Test
    public void closingWithoutPayClickQueriesNothing() throws Exception {
        ActivityController<FusionChaActivity> controller = open();
        WebView web = NoticeActivityTest.find(controller.get().getWindow().getDecorView(), WebView.class);
        ((FusionChaActivity.DaqianCutJS) shadowOf(web).getJavascriptInterface("webView")).PayConfirm();
        // PayConfirm alone finishes the page, with no payClick before it.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // An absence can only be checked after a bounded wait: six fake seconds plus half a real
        // second must pass with no failure report and no check request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(payFail);
        assertNull(SdkServer.lastRequest("rh:order/check_h5"));
    }
}
