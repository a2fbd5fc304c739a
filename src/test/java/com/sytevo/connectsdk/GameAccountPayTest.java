package com.sytevo.connectsdk;

import static com.sytevo.connectsdk.MainActivityTest.awaitUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.ui.floatView.FloatBallService;
import sdkserver.SdkServer;

/** The game's account and pay calls (J5, J11-J14), through MainActivity on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameAccountPayTest {
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        UnityPlayer.messages.clear();
        SdkServer.start();
        // as Android would, binding the float-ball service hands over its binder
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatBallService.class),
                Robolectric.setupService(FloatBallService.class).onBind(null));
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitUnity("InitSucceed");
    }

    @After
    public void tearDown() {
        // a new process starts without the last session
        CallbackResultService.mSession = null;
        CallbackResultService.isLogin = false;
        SdkServer.stop();
    }

    private static View view(Activity a, String name) {
        View v = a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
        assertNotNull(name, v);
        return v;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Login() opens LoginActivity; the user picks the account login, types name and password, agrees and logs in. */
    private JSONObject login(String name, String password) throws Exception {
        game.Login();
        idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        view(login, "nomal_login").performClick();
        idle();
        ((EditText) view(login, "pb_login_account_username")).setText(name);
        ((EditText) view(login, "pb_login_account_password")).setText(password);
        ((CheckBox) view(login, "cb_acceptAgreement")).setChecked(true);
        view(login, "pb_login_account_login").performClick();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        if (asked != null) {
            login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return new JSONObject(awaitUnity("LoginSucceed").getString("msg"));
    }

    @Test
    public void loginFromTheGameLogsTheAccountInThroughTheLoginScreen() throws Exception {
        String userId = SdkServer.addAccount("player1", "secret1");
        assertEquals(userId, login("player1", "secret1").getString("userId"));
    }
}
