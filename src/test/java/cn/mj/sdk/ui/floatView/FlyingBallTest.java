/*
 * Runs the SDK's float ball end to end against SdkServer. Init downloads the ball assets, and the
 * reply fields chosen per test pick between the PNG and GIF balls and set their position. A faked
 * login session lets controlFlowView show or hide the ball. Taps, drags and idle timers are then
 * driven by hand: the ball's root windows are found through WindowManagerGlobal, touch events are
 * dispatched straight to the image, and the paused main looper is idled or waited on while server
 * calls finish on other threads. The tests assert on the activities started, the tip and dialog
 * windows, and the ball's layout params.
 */
package cn.mj.sdk.ui.floatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.UrlBuilder;
import cn.mj.sdk.entry.InitInfo;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.ui.ActicitySide;
import cn.mj.sdk.ui.dialog.WebviewDialog;
import cn.mj.sdk.ui.gif.GifImageView;

import com.sytevo.ttsj.R;

import fusion.mj.communal.bean.UrlResult;
import fusion.mj.means.proxy.FusionUserExtraData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import sdkserver.SdkServer;

/** J18: the float ball built from the init result, shown with the game, tapped into the user centre. */
@RunWith(RobolectricTestRunner.class)
public class FlyingBallTest {
    /**
     * A plain Activity standing in for the game; the side-panel intents are read from its shadow.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        // The URL config must be loaded before init, since the SDK builds its request and page
        // URLs from it.
        UrlBuilder.getInstance().init(new UrlResult().buildJson());   // what the URL config hands to the SDK
        bindBallService();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // CallbackResultService fields are static and set by startBall, so they are cleared here
        // to keep login state from carrying into the next test.
        FlyingBall.getInstance().destroy();
        CallbackResultService.isLogin = false;
        CallbackResultService.mSession = null;
        CallbackResultService.initResult = null;
        SdkServer.stop();
    }

    @Test
    public void initResultBuildsThePngBallThatFollowsTheGameAndOpensTheUserCentre() throws Exception {
        FlyingBallViewWithPng ball = startBall(FlyingBallViewWithPng.class);
        // Hiding takes effect at once, with no idle; showing again needs idle() because its work
        // is posted to the looper.
        SdkCenterManger.getInstance().controlFlowView(game, false, false, false);  // the game pauses
        assertEquals(View.GONE, ball.getVisibility());
        SdkCenterManger.getInstance().controlFlowView(game, true, false, false);   // and resumes
        idle();
        assertEquals(View.VISIBLE, ball.getVisibility());

        tap(ballImage(ball));
        assertEquals(ActicitySide.class.getName(), nextSide().getComponent().getClassName());
    }

    @Test
    public void theShrunkPngBallShowsTheMessageCountAndATapOpensTheMessageList() throws Exception {
        FlyingBallViewWithPng ball = startBall(FlyingBallViewWithPng.class);
        // Sets the "count" field of the next message-count reply.
        SdkServer.reply("pf:coupon/get_news", "count", 2);
        ball.displaySmall();                        // what the 12 s idle timer sends
        // The tip tagged "game" is added only after the count request comes back on another
        // thread, so this polls instead of idling once.
        waitFor(() -> ball.findViewWithTag("game") != null);
        assertTrue(text(ball.findViewWithTag("game")).contains("您收到2条信息"));
        // The count request identifies the user by the session id that startBall stored.
        assertEquals(CallbackResultService.mSession.sessionId, SdkServer.lastRequest("pf:coupon/get_news").getString("user_id"));

        tap(ballImage(ball));                       // the small ball grows back
        // The second tap lands on the full-size ball and opens the message list.
        tap(ballImage(ball));
        assertEquals("https://account.sdk.example/v2/message", nextSide().getStringExtra(ActicitySide.BUNDLE_URL));
    }

    @Test
    public void floatType2BuildsTheGifBallThatPlaysAndShowsTheCouponBubble() throws Exception {
        // Init replies that pick the GIF ball and give it show and hide GIF URLs on the fake
        // server.
        SdkServer.reply("pf:init", "float_type", 2);
        SdkServer.reply("pf:init", "show_gif", SdkServer.PF + "show.gif");
        SdkServer.reply("pf:init", "hide_gif", SdkServer.PF + "hide.gif");
        // Three frames coloured red, blue and white; the last frame is white.
        byte[] gif = gif(0xff0000, 0x0000ff, 0xffffff);
        // Writing the bytes to the cache file getFileByUrl names means the ball finds the GIFs
        // already on disk.
        write(FlyingBall.getInstance().getFileByUrl(game, SdkServer.PF + "show.gif", "gif"), gif);
        write(FlyingBall.getInstance().getFileByUrl(game, SdkServer.PF + "hide.gif", "gif"), gif);
        // The ball is left hidden so the test can tap it before any frames are loaded.
        FlyingBallViewWithGif ball = startBall(FlyingBallViewWithGif.class, false);
        GifImageView gifView = (GifImageView) ballImage(ball);
        tap(gifView);                               // no frames set yet: nothing happens
        assertEquals(0, gifView.getFrameCount());

        // Showing the ball loads the show GIF, so the frame count goes from 0 to 3.
        SdkCenterManger.getInstance().controlFlowView(game, true, false, false);
        idle();
        assertEquals(3, gifView.getFrameCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Pixel (0,0) has x+y=0, a multiple of 3, so it takes the frame colour, not green. Opaque
        // white from the last frame reads as 0xffffffff.
        assertEquals(0xffffffff, pixel(gifView));   // played (frame 0 is red), stopped on the last frame

        // A reply with type 1 and a text, which the ball shows as a separate TipsFloatView window.
        SdkServer.reply("pf:coupon/get_news", "type", 1);
        SdkServer.reply("pf:coupon/get_news", "buoy_text", "新的代金券已到账");
        ball.displaySmall();
        waitFor(() -> window(TipsFloatView.class) != null);
        TipsFloatView tips = window(TipsFloatView.class);
        assertTrue(text(tips).contains("新的代金券已到账"));
        ((ViewGroup) tips.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(ActicitySide.class.getName(), nextSide().getComponent().getClassName());
    }

    @Test
    public void holdingAndDraggingTheGifBallOntoTheCloseTargetHidesIt() throws Exception {
        SdkServer.reply("pf:init", "float_type", 2);
        SdkServer.reply("pf:init", "show_gif", SdkServer.PF + "show.gif");
        SdkServer.reply("pf:init", "hide_gif", SdkServer.PF + "hide.gif");
        FlyingBallViewWithGif ball = startBall(FlyingBallViewWithGif.class);
        View v = ballImage(ball);
        // Screen size in pixels; the moves below go to just past the centre of the screen.
        int w = game.getResources().getDisplayMetrics().widthPixels, h = game.getResources().getDisplayMetrics().heightPixels;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Between down and move, both the wall clock (through the sleep) and the event times
        // advance 1100 ms, which makes the touch a hold.
        Thread.sleep(1100);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, w / 2f + 5, h / 2f + 5, 0));
        // The close target becomes a window only once its layout pass runs, so the second move is
        // needed to land on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the target is laid out
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, w / 2f + 6, h / 2f + 6, 0));
        // The close target is found by its label text in any attached window.
        assertTrue(windowsWithText("关闭悬浮按钮"));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, w / 2f + 6, h / 2f + 6, 0));
        idle();
        // Releasing over the target hides the ball and removes the target window.
        assertEquals(View.GONE, ball.getVisibility());
        assertFalse(windowsWithText("关闭悬浮按钮"));
    }

    @Test
    public void roleDataLoadsTheVipBallWhoseTapOpensTheCustomerServiceDialog() throws Exception {
        startBall(FlyingBallViewWithPng.class);
        FusionUserExtraData role = new FusionUserExtraData();
        role.setDataType(3);
        role.setServerId("1");
        role.setServerName("一区");
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLevel(10);
        role.setVip(1);
        // Role data with VIP level 1 makes the SDK ask the server for the VIP ball and add it as
        // its own window.
        SdkCenterManger.getInstance().submitRoleData(game, role);
        waitFor(() -> window(VipFloatBallView.class) != null);
        VipFloatBallView vip = window(VipFloatBallView.class);
        // The level reaches the request as the string "1".
        assertEquals("1", SdkServer.lastRequest("pf:vip/buoy").getString("vip_level"));
        assertEquals(View.VISIBLE, vip.getVisibility());

        tap(ballImage(vip));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebviewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a page that fails to load shows the error page with its refresh button in the web view
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The web view is the first child of the first child of the dialog's content view.
        WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Calling the client's error callback directly simulates a failed page load without any
        // network.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://pf-api.sdk.example/");
        assertNotNull(web.findViewById(R.id.btn_refresh));

        // After dismissal, a near-tap must open the dialog again, so a 1 px slip still counts as a
        // tap.
        ShadowDialog.getLatestDialog().dismiss();
        drag(ballImage(vip), 21, 21, 22, 22);      // a tap in the middle whose finger slips a pixel
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // From (21,21) through (200,100) to (300,100), ending in the right half of the screen.
        drag(ballImage(vip), 21, 21, 200, 100, 300, 100);   // dragged to the right half
        assertEquals(Gravity.RIGHT, gravity(vip));
    }

    @Test
    public void aTopCentrePngBallTakesTheLeftSideItSlidesToAndADragAcrossIsNoTap() throws Exception {
        // The init reply's location code, under which the ball starts at the top before it slides
        // to a side.
        SdkServer.reply("pf:init", "location", "7");
        FlyingBallViewWithPng ball = startBall(FlyingBallViewWithPng.class);
        assertEquals(Gravity.LEFT, gravity(ball));
        // A 145 px horizontal drag moves the ball, so no side panel may open.
        drag(ballImage(ball), 5, 5, 150, 5);
        assertNoSide();

        SdkServer.reply("pf:coupon/get_news", "count", 2);
        ball.displaySmall();                        // the shrink, which asks for the message count, is still queued
        // The window is destroyed while the shrink is still queued.
        ball.destroy();
        idle();
        // The sleep gives a count request time to return on its thread, and the second idle runs
        // anything it posted.
        Thread.sleep(1000);
        idle();
        assertNull(ball.findViewWithTag("game"));   // no count tip on the removed window
    }

    @Test
    public void thePngBallSlidesToItsPlaceBesideACutoutAndGoesBelowATopNotch() throws Exception {
        // The init reply's location code for this test.
        SdkServer.reply("pf:init", "location", "1");
        FlyingBallViewWithPng ball = startBall(FlyingBallViewWithPng.class, false);
        // A 100×30 px rectangle at the origin stands for the cutout, set straight on the field the
        // ball reads.
        ball.displayCutouts = Collections.singletonList(new Rect(0, 0, 100, 30));   // a notch at the top left
        SdkCenterManger.getInstance().controlFlowView(game, true, false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));          // the shake, then the slide
        // The slide ends at a fifth of the screen height; for example, 470 px gives y = 94.
        assertEquals(game.getResources().getDisplayMetrics().heightPixels / 5, ((WindowManager.LayoutParams) ball.getLayoutParams()).y);
        drag(ballImage(ball), 5, 5, 100, 8);                                       // up onto the notch
        // The drag up ends at y = 30, the bottom edge of the cutout, and not at the top of the
        // screen.
        assertEquals(30, ((WindowManager.LayoutParams) ball.getLayoutParams()).y);
    }

    @Test
    public void aGifBallWithoutItsGifsChecksOnceASecondADragIsNoTapAndUserInfoShowsNoTip() throws Exception {
        SdkServer.reply("pf:init", "float_type", 2);
        SdkServer.reply("pf:init", "show_gif", "https://cdn.offline.example/show.gif");   // a host that can't be reached
        SdkServer.reply("pf:init", "hide_gif", "https://cdn.offline.example/hide.gif");
        FlyingBallViewWithGif ball = startBall(FlyingBallViewWithGif.class);
        // Six seconds pass with the GIF hosts unreachable. Fewer than five queued messages shows
        // the missing GIFs are checked about once a second, without work building up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(queued() < 5);

        drag(ballImage(ball), 5, 5, 150, 5);
        // The idle runs past the 200 ms mark so that a tap, had the drag counted as one, would
        // have started the side panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));         // a tap opens the user centre at 200 ms
        assertNoSide();

        // A user-info reply with this flag set, which the ball handles without showing a
        // TipsFloatView.
        SdkServer.reply("pf:user/user_info", "send_focus_package", 1);
        ball.getInfo();
        // Waiting for the session flag shows the reply was handled before the window check.
        waitFor(() -> CallbackResultService.mSession.attentionHavePrizeStatus == 1);
        assertNull(window(TipsFloatView.class));
    }

    /** Init from the server, then the login that binds the ball service; logged in, the game shows the ball. */
    private <T extends View> T startBall(Class<T> type) throws Exception {
        return startBall(type, true);
    }

    private <T extends View> T startBall(Class<T> type, boolean show) throws Exception {
        InitInfo info = new InitInfo();
        info.setAppid("1001");
        info.setGameId("2001");
        info.setPackageId("1");
        // A one-element array lets the callback lambda write the code; -1 means the callback has
        // not run.
        final int[] initCode = {-1};
        SdkCenterManger.getInstance().init(game, info, (code, msg) -> initCode[0] = code);
        // Init is complete once the PNG ball image is in its cache file, which requires the
        // download to have finished.
        waitFor(() -> FlyingBall.getInstance().getFileByUrl(game, SdkServer.PF + "light.png", "png").exists());
        assertEquals(0, initCode[0]);

        // Showing the login screen binds the ball service, which adds the ball window, still GONE.
        SdkCenterManger.getInstance().showloginView(game, (code, uid, ts, sign, msg, age, rn, visitor) -> { });
        idle();
        T ball = window(type);
        assertEquals(View.GONE, ball.getVisibility());
        // Faked login state: the flag, plus a session whose id is a real account on the fake
        // server, so requests that carry it succeed.
        CallbackResultService.isLogin = true;
        CallbackResultService.mSession = new Session();
        CallbackResultService.mSession.sessionId = SdkServer.addAccount("floatuser", "pw123456");
        // With show false, the caller decides when the ball appears.
        if (show) {
            SdkCenterManger.getInstance().controlFlowView(game, true, false, false);
            idle();
            assertEquals(View.VISIBLE, ball.getVisibility());
        }
        return ball;
    }

    private Intent nextSide() {
        Intent next;
        // Intents for other activities are skipped. An empty queue gives null, and assertNotNull
        // then fails.
        do {
            next = shadowOf(game).getNextStartedActivity();
        } while (next != null && !ActicitySide.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        return next;
    }

    private void assertNoSide() {
        // Drains every started intent and fails on any that targets the side panel.
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertNotEquals(ActicitySide.class.getName(), next.getComponent().getClassName());
        }
    }

    private static int gravity(ViewGroup ball) {
        // Only the horizontal bits of the root row's gravity are kept, so LEFT or RIGHT compares
        // equal even when a vertical gravity is also set.
        return ((LinearLayout) ball.getChildAt(0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private static int queued() {
        // The number of messages waiting on the paused main looper, read through its shadow.
        return ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    private static int pixel(ImageView v) {
        // Reads the top-left pixel of the bitmap the view currently shows.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** A three-frame GIF, each frame of one colour on a green pattern. */
    static byte[] gif(int... colours) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        writer.prepareWriteSequence(null);
        // One frame per colour argument. Pixels where (x+y)%3==0, such as (0,0), (1,2) and (3,0),
        // get the colour; all the rest are green.
        for (int c : colours) {
            BufferedImage im = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 12; y++) for (int x = 0; x < 12; x++) im.setRGB(x, y, (x + y) % 3 == 0 ? c : 0x00ff00);
            writer.writeToSequence(new IIOImage(im, null, null), null);
        }
        writer.endWriteSequence();
        // Closing the image stream flushes its bytes into out before they are copied.
        ios.close();
        return out.toByteArray();
    }

    private static void write(File f, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
    }

    static String text(View v) {
        // A TextView yields its text; a group yields its children's text joined in order; any
        // other view yields an empty string.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static boolean windowsWithText(String s) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        // Searches every attached root window, the ball's own windows included.
        for (String name : g.getViewRootNames()) {
            if (text(g.getRootView(name)).contains(s)) return true;
        }
        return false;
    }

    /** The ball's image: in the root row, the frame that is not a tip. */
    static View ballImage(ViewGroup ball) {
        ViewGroup root = (ViewGroup) ball.getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            // The child tagged "game" is the tip; the first other child is the frame whose first
            // child is the image. The result is null when every child is a tip.
            if (!"game".equals(root.getChildAt(i).getTag())) return ((ViewGroup) root.getChildAt(i)).getChildAt(0);
        }
        return null;
    }

    /** Binding FloatBallService in Robolectric hands over the service's own binder. */
    static void bindBallService() {
        Application app = RuntimeEnvironment.getApplication();
        FloatBallService service = Robolectric.setupService(FloatBallService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatBallService.class), service.onBind(null));
    }

    /** A tap, then the slide animation run to its end as drawing would. */
    static void tap(View v) {
        // One point at (5,5), so the finger goes down and up in the same place.
        drag(v, 5, 5);
    }

    /** Down at the first point, moves through the others, up at the last; then as tap. */
    static void drag(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        // The moves are stamped 5·i ms after down (10 ms, 20 ms, …), and up comes at 50 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        idle();
        // The release may start a slide animation on the image's parent. Nothing draws in the
        // test, so the animation is stepped by hand.
        Animation slide = ((View) v.getParent()).getAnimation();
        if (slide != null) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            // The first call starts the animation at now. The second, a second later, takes any
            // slide of up to a second to its end, so its end listener runs and the ball settles.
            slide.getTransformation(now, new Transformation());
            slide.getTransformation(now + 1000, new Transformation());
        }
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T window(Class<T> type) {
        List<T> found = new ArrayList<>();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View v = g.getRootView(name);
            // Roots are collected in WindowManagerGlobal's order, and the last match is returned,
            // which is normally the newest window of that class.
            if (type.isInstance(v)) found.add((T) v);
        }
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // A 10 s wall-clock deadline. Each pass idles the looper and sleeps 50 ms so that server
        // calls on other threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(50);
        }
        // A final idle runs whatever the last result posted, before the caller asserts.
        idle();
    }
}
