/*
 * Writes and reads whole text files as UTF-8, one call each. Failure is reported through the
 * return value, false or null, instead of an exception.
 */
package fusion.mj.communal.utils.various;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class FileIOUtils {

    /** writes the text (null as empty) to the file, making its folders */
    public static boolean writeFileFromString(String filePath, String content) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Only a missing parent that cannot be created fails here; an existing folder passes.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates an existing file, so old content is replaced whenever the
        // open succeeds, even by an empty write.
        try (OutputStream os = new FileOutputStream(file)) {
            if (content != null) {
                os.write(content.getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** @return the file's text, or null when it can't be read */
    public static String readFile2String(String filePath) {
        try (InputStream is = new FileInputStream(filePath)) {
            // Gathers the whole file in memory before decoding, so a multi-byte character split
            // across two 8 KB reads still decodes correctly.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
