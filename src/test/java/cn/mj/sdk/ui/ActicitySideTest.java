package cn.mj.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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

import java.time.Duration;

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
        assertEquals("https://account.sdk.example/v2/personal/", shadowOf(web).getLastLoadedUrl());
        SdkJs bridge = (SdkJs) shadowOf(web).getJavascriptInterface("GAMESDK");
        assertSame(bridge, shadowOf(web).getJavascriptInterface("QXSDK"));
        bridge.close();
        idle();
        assertTrue(side.isFinishing());

        side = open();
        bridge = (SdkJs) shadowOf(find(side.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("GAMESDK");
        bridge.showloginView();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_right).performClick();
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "cn.game.change.user".equals(i.getAction());
        }
        assertTrue(sent);
        assertTrue(side.isFinishing());

        side = open();
        bridge = (SdkJs) shadowOf(find(side.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("GAMESDK");
        bridge.PhoneCallTask("4008001234");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_right).performClick();
        Intent dial = shadowOf(side).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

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
