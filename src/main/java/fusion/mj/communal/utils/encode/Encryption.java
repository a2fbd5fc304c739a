/*
 * Turns text into Base64 cipher text and back with a block routine over 32-bit words. encrypt
 * packs the UTF-8 bytes into ints plus a length word, mixes them and emits all of their bytes.
 * decrypt reverses each step and uses the length word both to trim the padding and to reject input
 * that does not fit. Any failure in either direction becomes null rather than an exception.
 */
package fusion.mj.communal.utils.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA over the UTF-8 bytes, the plain length kept in a trailing word;
 * key = the key string's UTF-8 bytes cut or zero-padded to 16; text form = Base64 without line breaks.
 */
public class Encryption {
    private static final int DELTA = 0x9E3779B9;

    public static String encrypt(String data, String key) {
        try {
            int[] v = toIntArray(data.getBytes(StandardCharsets.UTF_8), true);
            byte[] out = toByteArray(encrypt(v, toKey(key)), false);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** @return the plain text, or null when the input is not a cipher text of this class */
    public static String decrypt(String data, String key) {
        try {
            byte[] raw = Base64.decode(data, Base64.DEFAULT);
            // Only whole words can come from encrypt, so a byte count that is not a multiple of 4
            // is rejected at once.
            if (raw.length == 0 || raw.length % 4 != 0) {
                return null;
            }
            byte[] plain = toByteArray(decrypt(toIntArray(raw, false), toKey(key)), true);
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Key bytes past 16 are dropped, so two keys that share their first 16 UTF-8 bytes act alike;
     * the four key words use the same byte order as the data.
     */
    private static int[] toKey(String key) {
        byte[] k = new byte[16];
        byte[] b = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, k, 0, Math.min(16, b.length));
        return toIntArray(k, false);
    }

    /**
     * The mixing term of each word update; (p & 3) ^ e picks one of the four key words, so k must
     * hold exactly 4 ints.
     */
    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        // A single word has no neighbour to mix with, so arrays shorter than two words pass
        // through unchanged.
        if (n < 1) {
            return v;
        }
        int z = v[n], y, sum = 0, e, p;
        // The number of rounds shrinks as the data grows: 3 words give 6 + 52/3 = 23 rounds, and
        // 53 or more words give 6.
        int q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            e = (sum >>> 2) & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                // Each word is updated from its already-updated left neighbour z and its still-old
                // right neighbour y; the last word wraps around to v[0].
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int z, y = v[0], e, p;
        int q = 6 + 52 / (n + 1);
        // Starts at the sum encrypt ended with, and int overflow wraps the same way in both.
        // Subtracting DELTA q times therefore brings it back to 0, which ends the loop after
        // exactly q rounds.
        int sum = q * DELTA;
        while (sum != 0) {
            e = (sum >>> 2) & 3;
            // Undoes the words in reverse order, v[n] down to v[1], then v[0] with p left at 0,
            // mirroring encrypt.
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return v;
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n = (data.length + 3) >>> 2;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            // Packs little-endian: byte i goes into word i/4 at bit 8*(i%4), so the bytes 01 02
            // make the word 0x0201. The 0xff mask stops negative bytes from sign-extending into
            // the other lanes.
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data, boolean includeLength) {
        int n = data.length << 2;
        if (includeLength) {
            int m = data[data.length - 1];
            // The length word must fit the word count. For example, 3 words give n = 12, so only
            // plain lengths 5 to 8 pass. A wrong key scrambles this word, so it mostly fails here
            // with null.
            if (m < n - 7 || m > n - 4) {
                return null;
            }
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
