package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * The start command's host part (README): runs the app in Robolectric from its launcher with the
 * stand-in server up, accepts the two consents as a user would, and lets the game activity start;
 * the Unity stand-in prints each message that reaches Unity (InitSucceed among them).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** The server is up before Robolectric starts the application. */
    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @Test
    public void start() throws Exception {
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = launch(intent);
            for (String button : new String[] {"agree_button", "btn_ok"}) {
                click(activity, button);
                activity = launch(shadowOf(activity).getNextStartedActivity());
            }
            System.out.println("Started " + activity.getClass().getName());
            long end = System.currentTimeMillis() + 20000;
            while (UnityPlayer.messages.isEmpty() && System.currentTimeMillis() < end) {
                idle();
            }
        } finally {
            SdkServer.stop();
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        System.out.println("Starting " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the button with this id once it shows, as a user would. */
    private static void click(Activity activity, String id) throws Exception {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        long end = System.currentTimeMillis() + 20000;
        View button = activity.findViewById(res);
        while ((button == null || !button.isShown()) && System.currentTimeMillis() < end) {
            idle();
            button = activity.findViewById(res);
        }
        System.out.println("Clicking " + id);
        button.performClick();
        idle();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
