/*
 * Opens ActicitySide, the activity that holds the user-centre WebView in a DrawerLayout, and
 * drives it as the page and the user would. It does this through the SdkJs object the page sees
 * under two names, through the WebViewClient and WebChromeClient, and through key events. setUp
 * loads UrlBuilder with default UrlResult values so the page URL is known. open builds the
 * activity and advances the main looper by 600 ms, and find walks the view tree to reach the
 * WebView and the drawer by type.
 */
package cn.mj.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.mj.sdk.apiAndCallback.UrlBuilder;
import cn.mj.sdk.wvhelper.SdkJs;

import com.sytevo.ttsj.R;

import fusion.mj.communal.bean.UrlResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J18: the user centre in its drawer, with the SdkJs bridge the page calls. */
@RunWith(RobolectricTestRunner.class)
public class ActicitySideTest {

    @Before
    public void setUp() {
        UrlBuilder.getInstance().init(new UrlResult().buildJson());
    }

    @Test
    public void theUserCentrePageClosesSwitchesAccountAndDials() {
        ActicitySide side = open();
        WebView web = find(side.getWindow().getDecorView(), WebView.class);
        // The personal page is the first URL loaded.
        assertEquals("https://account.sdk.example/v2/personal/", shadowOf(web).getLastLoadedUrl());
        SdkJs bridge = (SdkJs) shadowOf(web).getJavascriptInterface("GAMESDK");
        // One object is registered under both names, so a page that uses either name reaches the
        // same methods.
        assertSame(bridge, shadowOf(web).getJavascriptInterface("QXSDK"));
        // close finishes the activity once the queued main-thread work runs.
        bridge.close();
        idle();
        assertTrue(side.isFinishing());

        side = open();
        bridge = (SdkJs) shadowOf(find(side.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("GAMESDK");
        // showloginView first shows a confirm dialog. Its right button sends the change-user
        // broadcast and finishes the activity.
        bridge.showloginView();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_right).performClick();
        boolean sent = false;
        // Any broadcast with that action counts, and the loop ORs the matches together.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "cn.game.change.user".equals(i.getAction());
        }
        assertTrue(sent);
        assertTrue(side.isFinishing());

        side = open();
        bridge = (SdkJs) shadowOf(find(side.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("GAMESDK");
        // PhoneCallTask asks in a dialog first. Confirming starts a dial intent with the number,
        // not a call.
        bridge.PhoneCallTask("4008001234");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_right).performClick();
        Intent dial = shadowOf(side).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void thePageLoadsNoMixedContentAndForeignLinksOpenOutsideIt() {
        ActicitySide side = open();
        WebView web = find(side.getWindow().getDecorView(), WebView.class);
        // The page may not load http content inside https.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false keeps the page's own host inside the WebView. true means the link was handed to an
        // outside app, as the VIEW intent below shows.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://account.sdk.example/v2/message"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/news"));
        Intent out = shadowOf(side).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.example.com/news", out.getDataString());
        // A file link is not loaded: the last loaded URL is still the personal page.
        client.shouldOverrideUrlLoading(web, "file:///sdcard/page.html");
        assertEquals("https://account.sdk.example/v2/personal/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aVolumeKeyLeavesTheOpenDrawerOpenAndBackClosesIt() {
        ActicitySide side = open();
        DrawerLayout drawer = find(side.getWindow().getDecorView(), DrawerLayout.class);
        // Twenty steps of 50 ms give one second of slide, with computeScroll driving each frame,
        // so the drawer ends fully open.
        for (int frame = 0; frame < 20; frame++) {   // the frames of the opening slide
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A volume key is not treated as back: the drawer stays open and the activity keeps
        // running.
        side.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(side.isFinishing());
        // Back closes the open drawer and finishes the activity.
        side.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(side.isFinishing());
    }

    @Test
    public void theFileChooserReturnsTheCameraPhotoAndCancelsAPickWithoutAPath() throws Exception {
        // As on a device, the public DCIM folder lies inside the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ActicitySide side = open();
        WebView web = find(side.getWindow().getDecorView(), WebView.class);
        // Granted up front, so the chooser can offer the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Uri[]> got = new ArrayList<>();
        // got::add collects each chooser result in order, so got.get(0) is the first answer.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, anyFile());
        Intent chooser = shadowOf(side).getNextStartedActivity();
        // The camera intent is the first of the chooser's initial intents, and its EXTRA_OUTPUT
        // names the file the photo goes to.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), output.getLastPathSegment());
        assertTrue(photo.createNewFile());   // the camera saves the photo and returns no data
        // With null data, the result is the camera output file, which now exists.
        shadowOf(side).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, got.get(0));

        // A file whose provider gives no path is returned as a cancel.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, anyFile());
        chooser = shadowOf(side).getNextStartedActivity();
        // This content URI's provider gives no path, so the callback gets null, the same as a
        // cancel.
        shadowOf(side).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.cloud/files/7")));
        assertNull(got.get(1));
    }

    /**
     * A plain request to open one file of any type, built by hand because FileChooserParams is
     * abstract.
     */
    private static WebChromeClient.FileChooserParams anyFile() {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    /**
     * setup runs the activity through create, start and resume with the intent from buildIntent,
     * then the looper time lets the drawer open and the page load.
     */
    private static ActicitySide open() {
        ActicitySide side = Robolectric.buildActivity(ActicitySide.class,
                ActicitySide.buildIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the drawer opens, the page loads
        assertNotNull(find(side.getWindow().getDecorView(), WebView.class));
        return side;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
