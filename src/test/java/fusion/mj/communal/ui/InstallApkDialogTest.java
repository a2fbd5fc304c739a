/*
 * Drives InstallApkDialog against a real local HTTP server that serves a 300 KiB array as
 * /update.apk. Each test builds the dialog from JSON holding link, type, content and game_version,
 * shows it on a fresh Activity and follows one path. Type "1" hands the link to a browser intent.
 * Type "0" starts DownLoadService when shown; on click it downloads into game_version +
 * "gameupdate.apk" and fires an install intent through a file provider. The close image sends an
 * exit broadcast. network() fakes connectivity changes to show that they leave the dialog's button
 * state alone.
 */
package fusion.mj.communal.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import fusion.mj.communal.net.check.NetWorkManager;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.communal.update.DownLoadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

/** J20: the update dialog from a spread JSON: browser download, in-app download then install, close. */
@RunWith(RobolectricTestRunner.class)
public class InstallApkDialogTest {
    /**
     * setUp fills it with each index cast to a byte, so the downloaded file can be compared byte
     * for byte.
     */
    private static final byte[] APK = new byte[300 * 1024];
    private HttpServer server;
    private String link;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) i;
        // Port 0 lets the system choose a free port, and link is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", ex -> {
            ex.sendResponseHeaders(200, APK.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(APK);
            }
        });
        server.start();
        link = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Idles the main looper so that posted layout work runs. It then asserts the content text is
     * shown before returning the decor view for the test to search.
     */
    private View show(String type) {
        InstallApkDialog dialog = new InstallApkDialog(game, "{\"link\":\"" + link + "\",\"type\":\"" + type
                + "\",\"content\":\"修复了若干问题\",\"game_version\":\"3\"}");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(NoticeDialogTest.findText(root, "修复了若干问题"));
        return root;
    }

    @Test
    public void typeOneDownloadsInTheBrowser() {
        View root = show("1");
        NoticeDialogTest.findText(root, "立即更新").performClick();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }

    @Test
    public void otherTypesDownloadWithProgressIntoTheApkThenInstall() throws Exception {
        View root = show("0");
        // The download service is started as soon as a non-browser dialog is shown, before any
        // click.
        assertEquals(DownLoadService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
        NoticeDialogTest.findText(root, "立即更新").performClick();

        Intent install = null;
        // Polls up to 100 times at 100 ms, about 10 s, for the install intent. The looper is idled
        // so that callbacks posted from the download can run.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.sytevo.ttsj.daqian.fileProvider", install.getData().getAuthority());
        // Once installed, the button reads "安  装". Losing the network and then regaining Wi-Fi
        // must not change it.
        assertNotNull(NoticeDialogTest.findText(root, "安  装"));
        network(-1);
        assertNotNull(NoticeDialogTest.findText(root, "安  装"));
        network(ConnectivityManager.TYPE_WIFI);
        assertNotNull(NoticeDialogTest.findText(root, "安  装"));

        // The finished file is looked up by game id and the name game_version + "gameupdate.apk",
        // here "3" + "gameupdate.apk". Its bytes must match APK exactly.
        String path = DownLoadService.getDownLoadManager().downloadFile(PolymerParams.getInstance().getGameId(), "3gameupdate.apk");
        assertEquals("3gameupdate.apk", new File(path).getName());
        assertArrayEquals(APK, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void wifiComingUpLeavesAnUnstartedUpdateAlone() {
        // The network is down when the dialog shows and Wi-Fi comes up later. The button must
        // still read "立即更新", so reconnecting starts no download the user never asked for.
        network(-1);
        View root = show("0");
        network(ConnectivityManager.TYPE_WIFI);
        assertNotNull(NoticeDialogTest.findText(root, "立即更新"));
    }

    @Test
    public void theFiveArgumentDialogShows() {
        // Passes the same values as separate strings instead of one JSON string.
        InstallApkDialog dialog = new InstallApkDialog(game, "修复了若干问题", "3", link, "1");
        dialog.show();
        assertNotNull(NoticeDialogTest.findText(dialog.getWindow().getDecorView(), "修复了若干问题"));
    }

    /** the network the app sees changes to type (-1: none), as a connectivity broadcast tells it */
    private static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetWorkManager is initialised with the app before the broadcast below so that it is
        // there to receive it.
        NetWorkManager.getDefault().init(app);
        // A negative type clears the active network to null; any other type installs a connected
        // NetworkInfo of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closeAsksTheGameToExit() {
        View root = show("0");
        // The first ImageView in the tree is taken as the close control.
        find(root, ImageView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast the application sent must be the exit action.
        assertEquals("cn.game.sdk.exit", sent.get(sent.size() - 1).getAction());
    }

    /**
     * Depth-first, pre-order search that includes the root and returns the first view of the given
     * class, or null when there is none.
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
}
