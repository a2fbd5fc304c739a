/*
 * Exercises NoticeActivity in its three modes: the init notice (types "0" and "1"), the slideshow
 * and the plain web page (type 2). open() starts the notice from a throwaway game Activity through
 * startInitAnnouncementActivity, takes the intent that was started and builds the notice from it,
 * so the extras are exactly what the launcher writes. The init-notice tests go through the ANNOSDK
 * bridge, the delayed close button and the WebViewClient's error and link handling. The slideshow
 * test needs SdkServer for the image download and for the buoy log, which waitForLog polls for
 * each new log_type.
 */
package fusion.mj.communal.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import fusion.mj.communal.bean.SlideBean;
import fusion.mj.communal.bean.UrlResult;
import fusion.mj.communal.ui.notice.InitNoticeFragment;
import fusion.mj.communal.urlRequest.PolymerUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/** J19: the init notice (type 0) with its ANNOSDK bridge and close button; the slideshow (type 1); a web page (type 2). */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    private static final String CFG = "{\"title\":\"维护公告\",\"content\":\"今晚维护\"}";
    /**
     * Counts calls of the finish callback handed to startInitAnnouncementActivity; JUnit makes a
     * new instance per test, so it starts at 0 each time.
     */
    private int finished;

    @Before
    public void setUp() {
        PolymerUrls.getInstance().init(new UrlResult().buildJson());
    }

    /**
     * Pre-order, depth-first search that tests the view itself before its children and returns the
     * first match, or null when none exists. It is package-private and static so the other tests
     * in this package reuse it.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private NoticeActivity open(String typeId) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NoticeActivity.startInitAnnouncementActivity(game, CFG, typeId, () -> finished++);
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent is read only once.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
    }

    /**
     * The close button starts INVISIBLE and is VISIBLE once the main looper's clock has moved 2100
     * ms. Asserting both sides pins that it shows after a delay, not at once.
     */
    private ImageView closeButtonAfterTwoSeconds(NoticeActivity notice) {
        View root = notice.getWindow().getDecorView();
        ImageView close = find(root, ImageView.class);
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, close.getVisibility());
        return close;
    }

    @Test
    public void showsTheNoticePageWithItsBridgeAndCloseReportsThePageFinished() {
        NoticeActivity notice = open("0");
        assertTrue(notice.getSupportFragmentManager().getFragments().get(0) instanceof InitNoticeFragment);

        WebView web = find(notice.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PolymerUrls.getInstance().getNotice(false), shadow.getLastLoadedUrl());
        InitNoticeFragment.JavaScriptImp bridge = (InitNoticeFragment.JavaScriptImp) shadow.getJavascriptInterface("ANNOSDK");
        // The bridge hands the config JSON back to the page unchanged.
        assertEquals(CFG, bridge.getAnnoData());
        // getAnnoUrl makes the notice start an ACTION_VIEW intent for the given URL, checked just
        // below.
        bridge.getAnnoUrl("https://account.sdk.example/v1/event");
        Intent view = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://account.sdk.example/v1/event", view.getDataString());

        closeButtonAfterTwoSeconds(notice).performClick();
        assertEquals(1, finished);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void closeOfAForcedNoticeAsksTheGameToExit() {
        // With typeId "1", close sends the "cn.game.sdk.exit" broadcast instead of finishing. The
        // finish callback is never called, and the back press that follows is ignored too.
        NoticeActivity notice = open("1");
        closeButtonAfterTwoSeconds(notice).performClick();
        // Runs anything the click posted before the recorded broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("cn.game.sdk.exit", sent.get(sent.size() - 1).getAction());
        assertEquals(0, finished);
        assertFalse(notice.isFinishing());
        notice.onBackPressed();
        assertEquals(0, finished);
        assertFalse(notice.isFinishing());
        assertNotNull(notice.getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void aSecondNoticeShowsItsOwnErrorPageAndAPhoneLinkWithoutDialerIsKept() {
        // Two notices are opened one after the other, each with its own WebView, and both get the
        // same load error. Clicking the retry Button in the second one's tree reloads only the
        // second, so the error pages do not share state.
        WebView first = find(open("0").getWindow().getDecorView(), WebView.class);
        shadowOf(first).getWebViewClient().onReceivedError(first, -2, "offline", "https://x.sdk.example/");
        WebView second = find(open("0").getWindow().getDecorView(), WebView.class);
        shadowOf(second).getWebViewClient().onReceivedError(second, -2, "offline", "https://x.sdk.example/");
        find(second, Button.class).performClick();
        assertEquals(1, shadowOf(second).getReloadInvocations());
        assertEquals(0, shadowOf(first).getReloadInvocations());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent. The
        // tel: link with no dialer installed must still be reported as handled (true) instead of
        // crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "tel:10086"));
    }

    @Test
    public void webPageHandsThePickedFileToThePageAndTakesPlainTapsAndPhoneLinks() {
        // Type 2 with a url extra is the plain web page, started directly rather than through a
        // launcher helper.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)
                .putExtra("type", 2).putExtra("url", "https://rh-api.sdk.example/agreement.html");
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(web);

        List<Uri[]> picked = new ArrayList<>();
        // Each round opens a new chooser and feeds its result back. Round 0 is RESULT_OK and hands
        // the page an array with the data URI. Round 1 is RESULT_CANCELED and hands null, even
        // though the result intent carries data, so picked ends with two entries.
        for (int i = 0; i < 2; i++) {
            shadow.getWebChromeClient().onShowFileChooser(web, picked::add, null);
            ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
            shadowOf(page).receiveResult(chooser.intent, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    new Intent().setData(Uri.parse("content://files/a.png")));
        }
        assertEquals(2, picked.size());
        assertEquals(Uri.parse("content://files/a.png"), picked.get(0)[0]);
        assertEquals(null, picked.get(1));

        // Even with back history and a hit-test of EDIT_TEXT_TYPE, the client claims the http link
        // and loads it in the same WebView, as lastLoadedUrl shows.
        shadow.setCanGoBack(true);
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://rh-api.sdk.example/privacy.html"));
        assertEquals("https://rh-api.sdk.example/privacy.html", shadow.getLastLoadedUrl());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
    }

    @Test
    public void slideshowShowsTheDownloadedImageAndLogsClickAndClose() throws Exception {
        SdkServer.start();
        try {
            String img = "https://account.sdk.example/slide/a1.png";
            ArrayList<SlideBean.Slideshow> list = new ArrayList<>();
            // One slide with its image URL, its event URL and a trailing 0.
            list.add(new SlideBean.Slideshow(img, "https://account.sdk.example/v2/event", 0));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            NoticeActivity.startActiveAnnouncementActivity(game, list);
            NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();

            ViewPager pager = find(notice.getWindow().getDecorView(), ViewPager.class);
            // The adapter is only set once the image has been fetched off the main thread, so this
            // polls up to ten real seconds, idling each round.
            for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, pager.getAdapter().getCount());
            // The downloaded image is cached under imgcache in the cache dir and keeps its .png
            // extension.
            File[] cached = new File(notice.getCacheDir(), "imgcache").listFiles();
            assertEquals(1, cached.length);
            assertTrue(cached[0].getName().endsWith(".png"));

            View page = find(pager, ImageView.class);
            // If the pager has not laid out a page view yet, item 0 is instantiated directly so
            // there is something to click.
            if (page == null) page = (View) pager.getAdapter().instantiateItem(pager, 0);
            page.performClick();
            // A slide click starts ActicitySide with the slide's event URL as bundle_url and sends
            // a buoy log of type 1.4.
            Intent side = shadowOf(notice).getNextStartedActivity();
            assertEquals("cn.mj.sdk.ui.ActicitySide", side.getComponent().getClassName());
            assertEquals("https://account.sdk.example/v2/event", side.getStringExtra("bundle_url"));
            assertEquals("1.4", waitForLog(null));

            ((ViewGroup) pager.getParent()).getChildAt(1).performClick();
            assertTrue(notice.isFinishing());
            // Passing "1.4" makes waitForLog skip the click's log, which is still the server's
            // last request, and wait for the close log.
            assertEquals("1.5", waitForLog("1.4"));
        } finally {
            SdkServer.stop();
        }
    }

    /**
     * Polls up to 100 times at 100 ms, idling the main looper each round, for the latest buoy_log
     * request whose log_type differs from previous. Each match must carry type "1". With previous
     * null, any request matches, because optString gives "" rather than null. Returns null on
     * timeout.
     */
    private String waitForLog(String previous) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            org.json.JSONObject req = SdkServer.lastRequest("rh:log/buoy_log");
            if (req != null && !req.optString("log_type").equals(previous)) {
                assertEquals("1", req.optString("type"));
                return req.optString("log_type");
            }
            Thread.sleep(100);
        }
        return null;
    }
}
