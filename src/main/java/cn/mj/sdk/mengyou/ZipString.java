/*
 * Converts text to and from Base64 of a single-entry zip archive. The file store and the
 * preferences reader both use this format for saved accounts. compress and decompress return null
 * on null input or I/O failure.
 */
package cn.mj.sdk.mengyou;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩解压
 */

public class ZipString {

    public static final String json2ZipString(String json) {
        // A null json makes compress return null, and Base64.encode then throws. DEFAULT breaks
        // the output into lines with a trailing newline.
        return new String(Base64.encode(compress(json), Base64.DEFAULT));
    }

    public static final String zipString2Json(String zipStr) {
        return decompress(Base64.decode(zipStr, Base64.DEFAULT));
    }

    /**
     * 压缩
     *
     * @param str
     */
    static final byte[] compress(String str) {
        if (str == null)
            return null;
        ByteArrayOutputStream bos = null;
        ZipOutputStream zos = null;
        try {
            bos = new ByteArrayOutputStream();
            zos = new ZipOutputStream(bos);
            // There is one entry named "0". decompress reads only the first entry, whatever its
            // name.
            ZipEntry entry = new ZipEntry("0");
            zos.putNextEntry(entry);
            // This uses the platform default charset. decompress decodes with the default charset
            // too, so both sides must run with the same one.
            zos.write(str.getBytes());
            zos.closeEntry();
            // The bytes are taken before close, so they lack the central directory that close
            // would write. ZipInputStream reads entries from local headers only, so decompress
            // still works.
            return bos.toByteArray();
        } catch (IOException ex) {
        } finally {
            try {
                zos.close();
            } catch (IOException ex1) {
            }
            try {
                bos.close();
            } catch (IOException ex1) {
            }
        }

        return null;
    }

    /**
     * 解压
     *
     * @param compressed
     */
    static final String decompress(byte[] compressed) {

        if (compressed == null)
            return null;

        String data = null;
        ByteArrayOutputStream bos = null;
        ZipInputStream zis = null;
        ByteArrayInputStream bis = null;
        try {
            bos = new ByteArrayOutputStream();
            bis = new ByteArrayInputStream(compressed);
            zis = new ZipInputStream(bis);
            // With no entry, as for empty input, the first read returns -1. The result is then ""
            // rather than null.
            zis.getNextEntry();

            byte[] buffer = new byte[1024];
            int len = -1;
            // Copies in 1024-byte chunks until the entry ends, so entries of any size are read
            // fully.
            while ((len = zis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            data = bos.toString();

        } catch (IOException ex) {
        } finally {
            try {
                zis.close();
            } catch (IOException ex1) {
            }
            try {
                bis.close();
            } catch (IOException ex1) {
            }
            try {
                bos.close();
            } catch (IOException ex1) {
            }
        }

        // data stays null when an IOException occurred before the text was built.
        return data;
    }
}
