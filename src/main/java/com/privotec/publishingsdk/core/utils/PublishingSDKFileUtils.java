/*
 * Provides path-based file helpers for size, existence, removal, appending UTF-8 lines and reading
 * a whole file. readAll is also used by HttpConnector for response bodies. The helpers log IO
 * failures and carry on, except readAll, which throws to its caller.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class PublishingSDKFileUtils {
	private static final String TAG = PublishingSDKFileUtils.class.getSimpleName();

	public long getFileSize(String path) {
		// File.length gives 0 for a missing file, so a missing file and an empty one look the same
		// here.
		return new File(path).length();
	}

	/**
	 * Adds the line and a "\n", making the file and its folder when missing.
	 */
	public void appendLine(String path, String line) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// Opening with true appends, so existing lines stay and each call adds its line at the
		// end.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			out.write(line + "\n");
		} catch (IOException e) {
			Log.e(TAG, "appendLine " + path + " failed: " + e.getMessage());
		}
	}

	public boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Returns null when the file can't be read.
	 */
	public String getStringFromFile(String path) {
		StringBuilder content = new StringBuilder();
		try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			readAll(in, content);
		} catch (IOException e) {
			Log.e(TAG, "getStringFromFile " + path + " failed: " + e.getMessage());
			// Only an IOException gives null. An empty file gives "".
			return null;
		}
		return content.toString();
	}

	/**
	 * Appends all that the reader gives to the builder.
	 */
	public static void readAll(Reader in, StringBuilder out) throws IOException {
		char[] buffer = new char[4096];
		// read returns -1 at the end of the stream, which stops the loop. For example, 10000 chars
		// arrive as 4096, 4096 and 1808.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.append(buffer, 0, n);
		}
	}

	public void removeFile(String path) {
		new File(path).delete();
	}
}
