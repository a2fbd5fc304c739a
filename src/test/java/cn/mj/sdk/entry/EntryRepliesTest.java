/*
 * Checks how InitResult and UserOnlineTimeEntry parse server replies. The reply helper wraps plain
 * JSON the way a code-0 reply arrives: encrypted into data.d with a key taken from data.ts.
 * parseJson must therefore decrypt before it reads any field, while replies with a non-zero code
 * carry their fields as plain JSON.
 */
package cn.mj.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Encryption;
import cn.mj.sdk.util.StrUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The envelope-A replies of init and play-time, decrypted with the getEvenStr(md5(ts)+md5(ts)) key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntryRepliesTest {

    static String reply(String json) throws Exception {
        // A fixed ts gives the same key on every run. The reply carries it beside d so the parser
        // can derive the key.
        String ts = "1700000123";
        String md5 = EncoderUtil.encodeByMD5(ts);
        String d = Encryption.encrypt(json, StrUtil.getEvenStr(md5 + md5));
        return new JSONObject().put("code", 0).put("msg", "ok")
                .put("data", new JSONObject().put("d", d).put("ts", ts)).toString();
    }

    private static JSONObject fullInit() throws Exception {
        // Holds every key InitResult reads, written as relaxed JSON with unquoted keys and single
        // quotes, which org.json accepts.
        return new JSONObject("{nomal_login_cfg:0,reg_ui_cfg:2,zhengce_url:'https://p',xieyi_url:'https://a',"
                + "help_url:'1_2_3:4',forget_url:'https://f',gm_url:'https://g',phone_auth:1,data_push:0,"
                + "quick_register:1,isdisplay:'1',location:'1',"
                + "pay_cfg:{pay_mod:{state:true,version:7,update_url:'https://u',content:'c',version_name:'1.7',"
                + "file_name:'g.apk'},prompt:'pr',use_sft:1,list:[]}}");
    }

    @Test
    public void fullReplyFillsEveryField() throws Exception {
        InitResult r = InitResult.parseJson(reply(fullInit().toString()));
        assertEquals(0, r.getCode());
        assertEquals(0, r.getNomalLoginCfg());
        // phone_auth 1 is read back as the phone-login setting.
        assertEquals(1, r.getPhoneLoginCfg());
        assertEquals(2, r.getRegUiCfg());
        assertEquals("https://p", r.getPolicyUrl());
        assertEquals("https://a", r.getAgreementUrl());
        assertEquals("1_2_3:4", r.getHelpUrl());
        assertEquals(1, r.getQuick_register());
        assertEquals("1", r.getIsdisplay());
        // pay_mod's state true becomes needUpdate, and its version 7 becomes the update code.
        assertTrue(r.updateInfo.needUpdate);
        assertEquals(7, r.updateInfo.code);
        assertEquals("g.apk", r.updateInfo.fileName);
        assertEquals("pr", r.prompt);
        // The empty list is kept as its JSON text.
        assertEquals("[]", r.channelMessages);
    }

    /** A code-0 reply missing a required key, or whose d does not decrypt, is no result, as an unreadable reply (map 3 C-9). */
    @Test
    public void missingRequiredKeyIsNoResult() throws Exception {
        JSONObject data = fullInit();
        data.remove("help_url");
        assertNull(InitResult.parseJson(reply(data.toString())));
        // An empty d cannot decrypt to JSON, so this reply is also parsed to null.
        assertNull(InitResult.parseJson("{\"code\":0,\"data\":{\"d\":\"\",\"ts\":\"1\"}}"));

        // A non-zero code is parsed without decryption, and data.message becomes the message.
        InitResult failed = InitResult.parseJson("{\"code\":3,\"data\":{\"message\":\"no game\"}}");
        assertEquals(3, failed.getCode());
        assertEquals("no game", failed.getMessage());
    }

    @Test
    public void onlineTimeReplyAndItsDefaults() throws Exception {
        UserOnlineTimeEntry e = new UserOnlineTimeEntry().parseJson(
                reply("{\"surplus_time\":300,\"forced_logout\":0,\"message\":\"rest\"}"));
        assertEquals(0, e.getCode());
        assertEquals(300, e.getSurplus_time());
        assertEquals(0, e.getForced_logout());
        // The message field of the decrypted data is read through getData().getMsg().
        assertEquals("rest", e.getData().getMsg());

        // A bare reply with no data: surplus_time stays 0 and forced_logout -1, and getData still
        // returns an object whose msg is null.
        UserOnlineTimeEntry bare = new UserOnlineTimeEntry().parseJson("{\"code\":5,\"msg\":\"stop\"}");
        assertEquals(5, bare.getCode());
        assertEquals("stop", bare.getMsg());
        assertEquals(0, bare.getSurplus_time());
        assertEquals(-1, bare.getForced_logout());
        assertNull(bare.getData().getMsg());
    }
}
