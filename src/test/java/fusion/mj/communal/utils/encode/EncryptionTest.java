/*
 * Fixes the rules of MD5Provider, StrUtil.getEvenStr and Encryption. md5 yields 32 lowercase hex
 * characters, and the envelope key is the even-indexed characters of md5 written twice. encrypt
 * and decrypt must round-trip on empty, ASCII and non-ASCII JSON, while decrypt answers null on
 * bad input.
 */
package fusion.mj.communal.utils.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import fusion.mj.communal.utils.various.StrUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The server protocol's cipher and key rules (J24). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptionTest {

    @Test
    public void encryptDecryptRoundTripsUnderTheEnvelopeKeyAndFailsAsNull() {
        String md5 = MD5Provider.md5string("1700000000");
        assertEquals(32, md5.length());
        assertEquals(md5.toLowerCase(), md5);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Provider.md5string("abc"));

        // md5+md5 is 64 characters, and taking indices 0, 2, 4 and so on yields 32. Since 32 is
        // even, the second half of the key repeats the first.
        String key = StrUtil.getEvenStr(md5 + md5);
        assertEquals("abc", StrUtil.getEvenStr("a1b2c3"));
        assertEquals(32, key.length());
        assertEquals("" + md5.charAt(0) + md5.charAt(2) + md5.charAt(4), key.substring(0, 3));
        assertEquals(key.substring(0, 16), key.substring(16));
        for (String plain : new String[]{"", "{\"a\":1}", "{\"msg\":\"登录成功\",\"user_id\":\"10001\",\"x\":\"12345678901\"}"}) {
            String cipher = Encryption.encrypt(plain, key);
            assertNotEquals(plain, cipher);
            // The cipher text carries no leading or trailing whitespace.
            assertEquals(cipher.trim(), cipher);
            assertEquals(plain, Encryption.decrypt(cipher, key));
            // Only the first 16 key characters matter, so text appended after them changes
            // nothing.
            assertEquals(plain, Encryption.decrypt(cipher, key + "ignored past 16 bytes"));
        }
        String cipher = Encryption.encrypt("{\"code\":0,\"data\":\"some longer reply text\"}", "0123456789abcdef");
        // A wrong key, a non-base64 string, a cipher that is too short, or null all yield null
        // rather than an exception.
        assertNull(Encryption.decrypt(cipher, "fedcba9876543210"));
        assertNull(Encryption.decrypt("not base64 !!", "0123456789abcdef"));
        assertNull(Encryption.decrypt("AAEC", "0123456789abcdef"));
        assertNull(Encryption.decrypt(null, "0123456789abcdef"));
    }
}
