package cn.mj.sdk;

import static cn.mj.sdk.CnuiSdk.accountScreen;
import static cn.mj.sdk.CnuiSdk.agree;
import static cn.mj.sdk.CnuiSdk.autoLoginNext;
import static cn.mj.sdk.CnuiSdk.await;
import static cn.mj.sdk.CnuiSdk.idle;
import static cn.mj.sdk.CnuiSdk.login;
import static cn.mj.sdk.CnuiSdk.logins;
import static cn.mj.sdk.CnuiSdk.openLogin;
import static cn.mj.sdk.CnuiSdk.screen;
import static cn.mj.sdk.CnuiSdk.shown;
import static cn.mj.sdk.CnuiSdk.tap;
import static cn.mj.sdk.CnuiSdk.text;
import static cn.mj.sdk.CnuiSdk.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mj.sdk.business.user.UserLoaderInterface;
import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.ui.account.login.account.AccountLoginFragment;
import cn.mj.sdk.ui.account.login.auto.AutoLoginFragment;
import cn.mj.sdk.ui.account.login.phone.PhoneLoginFragment;
import cn.mj.sdk.ui.account.register.account.AccountRealNameRegisterFragment;
import cn.mj.sdk.ui.account.register.account.AccountRegisterFragment;
import cn.mj.sdk.ui.account.register.account.QuickRegisterFragment;
import cn.mj.sdk.ui.account.register.phone.PhoneRealNameRegisterFragment;
import cn.mj.sdk.ui.account.register.phone.PhoneRegisterFragment;
import cn.mj.sdk.util.SpUtils;

import com.sytevo.ttsj.R;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** J5-J8 and J28: the login and registration screens in LoginActivity as the SDK opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void up() throws Exception {
        CnuiSdk.start();
    }

    @After
    public void down() {
        SdkServer.stop();
    }

    @Test
    public void j5AccountLoginReachesTheGameAndAWrongPasswordShowsTheServersMessage() throws Exception {
        String uid = SdkServer.addAccount("player01", "pass0001");
        LoginActivity a = accountScreen();
        login(a, "player01", "wrong001");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logins.isEmpty());
        assertFalse(a.isFinishing());

        Thread.sleep(1100); // the login button drops a second tap within a second
        login(a, "player01", "pass0001");
        await(() -> !logins.isEmpty());
        assertEquals("0:" + uid, logins.get(0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void j6AutoLoginWithTheLastSavedAccountItsCancelAndTheDropDown() throws Exception {
        // one store thread, so the next start reads the accounts after both logins have saved them
        UserManager.getInstance().setExcutor(Executors.newSingleThreadExecutor());
        String uid = SdkServer.addAccount("player02", "pass0002");
        SdkServer.addAccount("player03", "pass0003");
        login(accountScreen(), "player03", "pass0003");
        await(() -> logins.size() == 1);
        CallbackResultService.mSession = null;
        login(accountScreen(), "player02", "pass0002");
        await(() -> logins.size() == 2);
        // The next start of the game: init loads the last saved account.
        CallbackResultService.mSession = null;
        CallbackResultService.autoLoadUser(CnuiSdk.game);
        await(() -> CallbackResultService.mSession != null);

        autoLoginNext(true);
        LoginActivity a = openLogin();
        assertTrue(shown(a) instanceof AutoLoginFragment);
        assertEquals("player02", text(a, R.id.pb_login_auto_username));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> logins.size() == 3);
        assertEquals("0:" + uid, logins.get(2));
        assertTrue(a.isFinishing());

        autoLoginNext(true);
        LoginActivity b = openLogin();
        tap(b, R.id.pb_login_auto_change_account);
        assertTrue(shown(b) instanceof AccountLoginFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, logins.size());

        // The drop-down lists the saved accounts, the last login first; a pick fills the form.
        tap(b, R.id.pb_login_account_select);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.pb_login_select_list_view);
        await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        assertEquals("player03", text(b, R.id.pb_login_account_username));
        assertEquals("pass0003", text(b, R.id.pb_login_account_password));
        // Delete takes the row off the list and the account out of the store.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.tv_login_select_account_clear).performClick();
        assertEquals(1, list.getAdapter().getCount());
        List<String> left = new ArrayList<>();
        await(() -> {
            left.clear();
            UserManager.getInstance().getUsers(new UserLoaderInterface() {
                @Override
                public void onLoadSuccess(List<UserInfo> users) {
                    for (UserInfo u : users) {
                        left.add(u.getUserName());
                    }
                }

                @Override
                public void onLoadFail(String msg) {
                }
            });
            idle();
            return left.size() == 1;
        });
        assertEquals("player02", left.get(0));
    }

    @Test
    public void j7SmsCodeStartsTheCountDownAndPhoneAndCodeLogIn() {
        LoginActivity a = accountScreen();
        tap(a, R.id.tv_pb_login_phone_login);
        assertTrue(shown(a) instanceof PhoneLoginFragment);
        type(a, R.id.pb_login_phone_number, "13900000001");
        tap(a, R.id.pb_login_phone_get_code);
        TextView getCode = a.findViewById(R.id.pb_login_phone_get_code);
        await(() -> !getCode.isEnabled());
        assertEquals("60s", getCode.getText().toString());

        type(a, R.id.pb_login_phone_code, SdkServer.smsCode("13900000001"));
        agree(a);
        tap(a, R.id.pb_login_phone_game_login);
        await(() -> !logins.isEmpty());
        assertEquals("0:" + SdkServer.userIdOf("13900000001"), logins.get(0));
        assertTrue(a.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    private static void register(LoginActivity a, int registerButton, int nameField) {
        int before = logins.size();
        agree(a);
        tap(a, registerButton);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked != null) { // the real-name screens ask for storage at each registration
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        await(() -> logins.size() == before + 1);
        assertEquals("0:" + SdkServer.userIdOf(text(a, nameField)), logins.get(before));
        assertTrue(a.isFinishing());
    }

    private static void smsCode(LoginActivity a, int phoneField, int getCode, int codeField, String phone) {
        type(a, phoneField, phone);
        tap(a, getCode);
        await(() -> !a.findViewById(getCode).isEnabled()); // the count-down: the code is on its way
        type(a, codeField, SdkServer.smsCode(phone));
    }

    @Test
    public void j8EachRegistrationScreenAndTheAgreementCheck() throws Exception {
        LoginActivity a = screen("account/register", AccountRegisterFragment.class);
        tap(a, R.id.pb_register_account_register);
        assertEquals("请阅读并勾选同意协议与政策!!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertNull(SdkServer.lastRequest("pf:user/register"));
        register(a, R.id.pb_register_account_register, R.id.pb_register_account_username);

        a = screen("account/realname/register", AccountRealNameRegisterFragment.class);
        type(a, R.id.pb_register_real_name, "张三");
        type(a, R.id.pb_register_real_name_id_number, "110101199001011234");
        register(a, R.id.pb_register_real_name_account_register, R.id.pb_register_real_account_name_username);
        assertEquals("张三", SdkServer.account(SdkServer.userIdOf(text(a, R.id.pb_register_real_account_name_username))).realName);

        a = screen("phone/register", PhoneRegisterFragment.class);
        smsCode(a, R.id.pb_register_phone_number, R.id.pb_register_phone_get_code, R.id.pb_register_phone_code, "13900000002");
        register(a, R.id.pb_register_phone_register, R.id.pb_register_phone_number);

        a = screen("phone/realname/register", PhoneRealNameRegisterFragment.class);
        smsCode(a, R.id.pb_register_real_name_phone_number, R.id.pb_register_real_name_phone_get_code,
                R.id.pb_register_real_name_phone_code, "13900000003");
        type(a, R.id.pb_register_real_name, "李四");
        type(a, R.id.pb_register_real_name_id_number, "110101200001011234");
        register(a, R.id.pb_register_real_name_phone_register, R.id.pb_register_real_name_phone_number);
        assertEquals("李四", SdkServer.account(SdkServer.userIdOf("13900000003")).realName);

        // Init quick_register 1 turns the account registration route into the visitor screen.
        SdkServer.reply("pf:init", "quick_register", 1);
        CnuiSdk.init();
        a = screen("account/register", QuickRegisterFragment.class);
        register(a, R.id.pb_register_account_register, R.id.pb_register_account_username);
        assertEquals(1, SdkServer.account(SdkServer.userIdOf(text(a, R.id.pb_register_account_username))).isauto);
    }

    @Test
    public void j28StoragePermissionDeniedStillLogsInGrantedRegistersAndSavesTheScreenshot() throws Exception {
        SdkServer.addAccount("player04", "pass0004");
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.setLongValue(app, "mj_request_wr", 0);
        LoginActivity a = accountScreen();
        login(a, "player04", "pass0004");
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertTrue(logins.isEmpty());
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(tip.isShowing());
        assertEquals("拒绝权限后，无法保存账号和密码，请您开启存储权限", ShadowToast.getTextOfLatestToast());
        await(() -> logins.size() == 1);

        // A day later it is asked again; granted, the registration goes on.
        SpUtils.setLongValue(app, "mj_request_wr", System.currentTimeMillis() / 1000 - 86401);
        LoginActivity b = screen("account/register", AccountRegisterFragment.class);
        agree(b);
        tap(b, R.id.pb_register_account_register);
        ShadowActivity.PermissionsRequest again = shadowOf(b).getLastRequestedPermission();
        assertNull(SdkServer.lastRequest("pf:user/register"));
        shadowOf(app).grantPermissions(again.requestedPermissions); // as Android does on "allow"
        b.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> logins.size() == 2);
        // The credentials screenshot is the first picture saved.
        try (InputStream in = app.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1))) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }
}
