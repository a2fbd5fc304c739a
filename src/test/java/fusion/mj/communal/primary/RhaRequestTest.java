/*
 * Exercises RhaRequest against a local SdkServer that is started once for the class and shared by
 * both tests. The first test takes the H5 pay URL apart: it recovers the timestamp, rebuilds the
 * cipher key from it, decrypts the p parameter and checks the order fields and the signature. The
 * second test marks the server down and checks that checkOrderStatus still reaches its callback,
 * with an empty string.
 */
package fusion.mj.communal.primary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fusion.mj.communal.bean.BaseOrderId;
import fusion.mj.communal.utils.encode.Encryption;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.means.proxy.FusionPayParams;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/** The H5 pay page's parameters (encrypted under every 5th char of md5(ts) repeated, and signed); the order status query. */
@RunWith(RobolectricTestRunner.class)
public class RhaRequestTest {
    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void h5PayUrlCarriesTheSignedOrderUnderTheEveryFifthCharKey() throws Exception {
        FusionPayParams pay = new FusionPayParams();
        pay.setServerId("s1");
        pay.setServerName("One");
        pay.setRoleId("r1");
        pay.setRoleName("Hero");
        pay.setTotalPrice(600);
        pay.setOrderId("cp-1");
        BaseOrderId order = new BaseOrderId();
        order.setOrder_id("900001");
        pay.setNafOrder(order);

        String url = RhaRequest.getUrl(pay, "77");
        // ts is the last parameter, so everything after "&ts=" is the timestamp, and p lies
        // between "&p=" and "&ts=".
        String ts = url.substring(url.indexOf("&ts=") + 4);
        String md5 = MD5Provider.md5string(ts);
        String key = "";
        // Reads md5 characters 0, 5, 10 and so on, wrapping modulo 32, until there are 16. For
        // example, i=35 reads index 3 and i=75 reads index 11.
        for (int i = 0; key.length() < 16; i += 5) {
            key += md5.charAt(i % 32);
        }
        JSONObject sent = new JSONObject(Encryption.decrypt(url.substring(url.indexOf("&p=") + 3, url.indexOf("&ts=")), key));
        assertEquals("77", sent.getString("uid"));
        assertEquals("900001", sent.getString("callback_info"));
        // The sign is md5 of uid, server id, server name, role id and order id, then notify_url,
        // timestamp and the pf key, joined with no separators. Total price and the cp order id are
        // not part of it.
        assertEquals(MD5Provider.md5string("77s1Oner1900001" + sent.getString("notify_url")
                + sent.getString("timestamp") + PolymerParams.getInstance().getPfKey()), sent.getString("sign"));
    }

    @Test
    public void orderStatusAnswersEmptyWhenTheRequestFails() throws Exception {
        final AtomicReference<String> got = new AtomicReference<>();
        SdkServer.setDown(true);
        try {
            RhaRequest.checkOrderStatus("900001", got::set);
            // Polls up to 300 times at 50 ms, about 15 s. The main looper is idled each time so
            // that a callback posted to it can run.
            for (int i = 0; i < 300 && got.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // This is in finally so that the shared server comes back up even if the wait throws.
            SdkServer.setDown(false);
        }
        assertEquals("", got.get());
    }
}
