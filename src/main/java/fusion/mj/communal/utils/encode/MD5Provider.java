/*
 * Hashes strings with MessageDigest MD5 and writes the 16 digest bytes as hex. The static nonce is
 * made with it when the class loads, so it stays fixed for the process and differs between runs.
 */
package fusion.mj.communal.utils.encode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

public class MD5Provider {
    /** MD5 of the start time and a random number, made once per process (sent as lnonstr). */
    public static String sTimeRandomMd5 = md5string(System.currentTimeMillis() + "" + new Random().nextInt());

    /** @return the 32 lower-case hex chars of the MD5 of the UTF-8 bytes, or null */
    public static String md5string(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Writes the high nibble, then the low one, so the byte 0x0a gives "0a" and keeps
                // its leading zero.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
