/*
 * Reads the id-value entries stored in an APK signing block and returns them as raw bytes, UTF-8
 * strings or one merged string map. Every public call reopens the file and reparses the block
 * through getAll. getAll is the only method that touches the file and yields null on any read or
 * signature failure, and each caller passes that null on.
 */
package fusion.mj.communal.walle;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class PayloadReader {

    private PayloadReader() {
    }

    /**
     * Null covers three cases alike: an unreadable block, an absent id, or a failed decode.
     */
    public static String getString(File file, final int id) {
        final byte[] bytes = get(file, id);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] get(File file, final int id) {
        final Map<Integer, ByteBuffer> map = getAll(file);
        if (map == null) {
            return null;
        }

        final ByteBuffer byteBuffer = map.get(id);
        if (byteBuffer == null) {
            return null;
        }

        return getBytes(byteBuffer);
    }

    /**
     * Each entry is parsed as a JSON object and all of its keys are merged into one map. HashMap
     * order decides which id comes first, so a key repeated across entries keeps an unspecified
     * winner. Entries that are not valid JSON are silently skipped. Null means the block could not
     * be read; an empty map means nothing parsed.
     */
    public static Map<String, String> myGetAll(File file) {

        Map<String, String> maps = new HashMap<>();
        Map<Integer, ByteBuffer> map = getAll(file);
        if (map == null) {
            return null;
        }

        Iterator<Integer> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Integer id = iterator.next();
            final ByteBuffer byteBuffer = map.get(id);
            try {
                JSONObject json = new JSONObject(new String(getBytes(byteBuffer), "UTF-8"));
                Iterator<?> all = json.keys();
                while (all.hasNext()) {
                    String key = all.next().toString();
                    Log.i("sdk", "myGetAll: k:" + key + " v:" + json.getString(key));
                    maps.put(key, json.getString(key));
                }
            } catch (UnsupportedEncodingException e) {
            } catch (JSONException e) {
            }
        }


        return maps;
    }

    /**
     * Copies only position to limit, shifted by arrayOffset because the buffer may be a slice of a
     * larger array. For example, offset 100, position 0 and limit 16 copy array[100..116). The
     * buffer must be array-backed.
     */
    private static byte[] getBytes(ByteBuffer byteBuffer) {

        int arrayOffset = byteBuffer.arrayOffset();
        int position = byteBuffer.position();
        int limit = byteBuffer.limit();


        return Arrays.copyOfRange(byteBuffer.array(), arrayOffset + position, arrayOffset + limit);

    }

    private static Map<Integer, ByteBuffer> getAll(File file) {

        RandomAccessFile randomAccessFile = null;
        FileChannel fc = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            fc = randomAccessFile.getChannel();

            // find id-value section in apk sign block
            Pair<ByteBuffer, Long> section = ApkUtil.findApkSigningBlock(fc);

            // parse id-value map
            return ApkUtil.findIdValues(section.getFirst());

        } catch (IOException ignored) {

        } catch (SignatureNotFoundException ignored) {

        } finally {

            // The channel and the file are closed on both the success and the exception paths
            // before returning.
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ignored) {
                }
            }

            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {

                }
            }
        }
        return null;
    }
}
