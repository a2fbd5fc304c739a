/*
 * Recreates WeChat's reply to a login request: a SendAuth.Resp is written into a bundle and sent
 * with the OpenSDK's MMessageActV2 to the app's package. The intent Robolectric records from that
 * send then starts WXEntryActivity. The callback registered on the WeChatLoginManager singleton by
 * startLogin records each result in results. The tests then check which result arrived and that
 * the entry activity finished. The plain Application config keeps the game's own application from
 * running its startup.
 */
package com.sytevo.ttsj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.mj.sdk.ui.account.login.WeChatLoginManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J9: WeChat's answer to the login request reaches WeChatLoginManager through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {
    /**
     * JUnit makes a new instance for each test, so the list starts empty in each; init registers a
     * new callback on the singleton every time.
     */
    private final List<String> results = new ArrayList<>();

    /** The intent WeChat sends back, made by the OpenSDK's own sender with WeChat's token. */
    private Intent answerFromWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // An error text is set only for a failed answer; the error the login receives joins
        // errCode and errStr.
        resp.errStr = errCode == 0 ? null : "用户拒绝授权";
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key is added after toBundle, next to the response's own fields.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // This content value marks the message as a response being sent back.
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The send starts an activity, which Robolectric records instead of launching; the test
        // returns that intent.
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity startLogin() {
        // A plain Activity serves as the game screen that starts the WeChat login.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WeChatLoginManager.getInstance().init(game, new WeChatLoginManager.WXLoginCallback() {
            @Override
            public void onSuccess(String code) {
                results.add("code " + code);
            }

            @Override
            public void onError(String error) {
                results.add("error " + error);
            }
        });
        return game;
    }

    @Test
    public void authCodeGoesToTheLoginAndTheActivityCloses() {
        startLogin();
        Intent intent = answerFromWeChat(0, "wx-auth-code-1");
        // The OpenSDK's intent must resolve to this app's WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());

        // setup() hands the intent to the activity as it is created; the result is asserted right
        // after, so it has to be delivered during setup.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertEquals("[code wx-auth-code-1]", results.toString());
        // The entry activity closes itself once it has passed the answer on.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void refusalGoesToTheLoginAsAnError() {
        startLogin();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(-4, null)).setup().get();
        // Code -4 with the refusal text reaches onError in this joined form.
        assertEquals("[error code:-4 mas:用户拒绝授权]", results.toString());
        assertTrue(entry.isFinishing());
    }
}
