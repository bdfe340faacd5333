package com.obnomex.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.Collator;
import java.util.Locale;

/**
 * Small static helpers for text files and display strings.
 */
public class FileUtil {

	/** The whole file as UTF-8 text, or null when it is missing or unreadable. */
	public static String readFile(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int n = FileUtils.readFully(in, data);
			in.close();
			return new String(data, 0, Math.max(n, 0), "UTF-8");
		} catch (Throwable t) {
			return null;
		}
	}

	/** e.g. 1536 gives "1.5 KB". */
	public static String formatSize(long bytes) {
		if (bytes < 1024) return bytes + " B";
		int unit = (int) (Math.log(bytes) / Math.log(1024));
		return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
	}

	/** part of max as a whole percentage, e.g. 450 of 1000 gives "45%". */
	public static CharSequence formatProgress(int part, int max) {
		return (max > 0 ? (int) (100L * part / max) : 0) + "%";
	}

	public static Collator getCollator() {
		return Collator.getInstance();
	}
}
