/*
 * Builds the init request URL through ApiClient after FusionCommonSdk's application callbacks and
 * UrlBuilder.init have run with default UrlResult values. The test then splits the query, derives
 * the key from the URL's own ts value and decrypts p. The JSON must hold the package, game,
 * platform, version and device fields.
 */
package cn.mj.sdk.apiAndCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Encryption;
import cn.mj.sdk.util.StrUtil;

import fusion.mj.communal.bean.UrlResult;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Envelope A: the request URL of one call carries p = the call's JSON under the getEvenStr(md5(ts)+md5(ts)) key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientUrlTest {

    @Test
    public void initUrlDecryptsBackToItsJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FusionCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(app, app);
        FusionCommonSdk.getInstance().onApplicationCreate(app);
        UrlBuilder.getInstance().init(new UrlResult().buildJson());
        String url = ApiClient.getInstance(app).init("app1", "pkg1", "pf1");

        assertTrue(url, url.startsWith("https://pf-api.sdk.example/?"));
        Map<String, String> query = new HashMap<>();
        // Splits on & and on the first = of each pair. Values are taken raw, without URL decoding.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        assertEquals("init", query.get("ct"));
        // Only ct names the call here, and ac is absent.
        assertFalse(query.containsKey("ac"));
        // The key comes from this URL's ts value: its MD5 doubled, then reduced by getEvenStr.
        String md5 = EncoderUtil.encodeByMD5(query.get("ts"));
        JSONObject p = new JSONObject(Encryption.decrypt(query.get("p"), StrUtil.getEvenStr(md5 + md5)));
        assertEquals("pkg1", p.getString("package_id"));
        assertEquals("pf1", p.getString("game_id"));
        assertEquals("2", p.getString("platform"));
        assertEquals("2.7", p.getString("version"));
        // device is a 32-character id, and it is sent again as utma.
        assertEquals(32, p.getString("device").length());
        assertEquals(p.getString("device"), p.getString("utma"));
    }
}
