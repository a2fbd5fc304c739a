/*
 * Checks PolymerApiUtil and PolymerUrls. Outgoing parameters become a form of p and ts, where p is
 * their JSON encrypted under the first 16 hex characters of md5(ts). URLs are built from a base
 * chosen by type number plus ct and ac query pairs. Replies are parsed into result beans, and
 * data.d is decrypted with the key from data.ts when one is given. key() repeats that key rule so
 * the tests can encrypt and decrypt on their own.
 */
package fusion.mj.communal.urlRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.bean.UrlResult;
import fusion.mj.communal.utils.encode.Encryption;
import fusion.mj.communal.utils.encode.MD5Provider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Envelope B (PolymerApiUtil): the key rule, the URL forms and the reply parsing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolymerProtocolTest {

    static String key(String ts) {
        return MD5Provider.md5string(ts).substring(0, 16);
    }

    @Test
    public void paramsAreEncryptedUnderTheFirst16CharsOfMd5OfTs() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "42");
        Map<String, Object> form = PolymerApiUtil.encodeNafParams(params);

        String ts = (String) form.get("ts");
        // ts is generated by encodeNafParams and is always 32 characters here.
        assertEquals(32, ts.length());
        JSONObject plain = new JSONObject(Encryption.decrypt((String) form.get("p"), key(ts)));
        assertEquals("42", plain.getString("user_id"));
        // The plaintext holds exactly the parameters passed, with nothing added.
        assertEquals(1, plain.length());
    }

    @Test
    public void urlFormsFollowTheTypeNumbersAndJsonKeys() {
        PolymerUrls urls = PolymerUrls.getInstance();
        urls.init(new UrlResult().buildJson());
        // An empty action leaves a trailing "ct=init&"; a non-empty action appends "ac=".
        assertEquals("https://rh-api.sdk.example/?ct=init&", urls.getUrl(3, "init", ""));
        assertEquals("https://rh-api.sdk.example/?ct=order&ac=check_h5", urls.getUrl(3, "order", "check_h5"));
        assertEquals("https://pf-pay.sdk.example/?ct=wap&", urls.getUrl(5, "wap", ""));
        assertEquals("https://tf-api.sdk.example/?ct=tf_match&ac=push_data", urls.getUrl(16, "tf_match", "push_data"));
        // Type 17 yields its bare base, while type 15, which has no base, yields an empty buffer.
        assertEquals("https://order.sdk.example/", urls.getBaseUrl(17).toString());
        // The two-argument form appends the given suffix directly after the type 0 base.
        assertEquals("https://account.sdk.example/v1/pay/?", urls.getUrl(0, "?"));
        assertEquals("", urls.getBaseUrl(15).toString());
        assertEquals("http://x/?ct=api_url&ac=get_before", urls.getUrl("http://x/", "api_url", "get_before"));
        // Only ct and ac are kept from the query; other parameters such as ts are dropped.
        assertEquals("https://x/a?ct=c&ac=d", PolymerApiUtil.getBaseUrl("https://x/a?ts=1&ct=c&ac=d"));
        // no query: the url's hash
        assertEquals(MD5Provider.md5string("https://x/a"), PolymerApiUtil.getBaseUrl("https://x/a"));
        // a fresh buffer each call
        urls.getBaseUrl(3).append("junk");
        assertEquals("https://rh-api.sdk.example/", urls.getBaseUrl(3).toString());
    }

    @Test
    public void repliesParseWithEncryptedDPlainDErrorAndNothing() throws Exception {
        // Any string works as ts, because only its md5 feeds the key.
        String ts = "5f2b0c3e";
        String enc = Encryption.encrypt("{\"rha\":\"https://a/\"}", key(ts));
        UrlResult r = PolymerApiUtil.parseResponse(
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"d\":\"" + enc + "\",\"ts\":\"" + ts + "\"}}", UrlResult.class);
        assertEquals(0, r.getCode());
        assertEquals("ok", r.getMsg());
        assertEquals("https://a/", r.getRha());
        // After parsing, data.d holds the decrypted JSON, and fields such as rha are read from it.
        assertEquals("{\"rha\":\"https://a/\"}", r.getData().getD());

        // With an empty ts, d is read as plain JSON without decrypting.
        r = PolymerApiUtil.parseResponse("{\"code\":0,\"msg\":\"\",\"data\":{\"d\":\"{\\\"pfp\\\":\\\"p\\\"}\",\"ts\":\"\"}}", UrlResult.class);
        assertEquals("p", r.getPfp());

        BaseResultInfo e = PolymerApiUtil.parseResponse("{\"code\":1001,\"msg\":\"bad\"}", BaseResultInfo.class);
        assertEquals(1001, e.getCode());
        assertEquals("bad", e.getMsg());
        // A reply with no data field parses with null data.
        assertNull(e.getData());

        // an empty reply is not a success
        assertEquals(-1, PolymerApiUtil.parseResponse("", UrlResult.class).getCode());
    }
}
