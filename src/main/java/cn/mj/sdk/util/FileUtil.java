/*
 * Reads and writes whole files as UTF-8 text, printing the stack trace of any failure and turning
 * it into a null or false return. readString and writeString do the work, and getUtmaInfo and
 * saveUtmaInfo apply them to one fixed file in the app's private files folder. close runs in
 * finally blocks, so an exception never leaves a stream open.
 */
package cn.mj.sdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写
 */
public class FileUtil {
	private static final String UTMA_FILE = "utma.dat";

	/** @return the file's text (UTF-8), or null when it is absent or unreadable */
	public static String readString(String path) {
		File file = new File(path);
		// A missing path or a directory returns null before any stream is opened.
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4 KB chunks into memory, so the whole file is held at once; an empty file
			// gives "", not null.
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** Writes content (null as empty) to path, making the parent folders; @return whether it was written */
	public static boolean writeString(String content, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// The result of mkdirs is not checked; if the folders can't be made, opening the
				// stream throws and the method returns false.
				parent.mkdirs();
			}
			// false means overwrite: any old content is truncated, never appended to.
			out = new FileOutputStream(file, false);
			out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// The boolean from delete is discarded, so callers can't tell whether the file is
			// still there.
			file.delete();
		}
	}

	/** The cached device code, or null */
	public static String getUtmaInfo(Context context) {
		return readString(new File(context.getFilesDir(), UTMA_FILE).getAbsolutePath());
	}

	public static void saveUtmaInfo(Context context, String utma) {
		// The boolean from writeString is not passed back, so callers get no sign of whether the
		// save succeeded.
		writeString(utma, new File(context.getFilesDir(), UTMA_FILE).getAbsolutePath());
	}

	/**
	 * Errors from close are printed and swallowed, so they can't replace the result already being
	 * returned.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
