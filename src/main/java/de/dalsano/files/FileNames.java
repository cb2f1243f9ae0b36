/*
 * Strips a known suffix from a file's absolute path or from its bare name; only assertions check
 * that the suffix really ends the path.
 */
package de.dalsano.files;

import java.io.File;

public class FileNames {
	public static String getAbsoluteFilenameWithoutSuffix(final File f, final String suffix) {
		assert f.getAbsolutePath().endsWith(suffix);
		return f.getAbsolutePath().substring(0, f.getAbsolutePath().length() - suffix.length());
	}

	public static String getFilenameWithoutSuffix(final File f, final String suffix) {
		assert f.getAbsolutePath().endsWith(suffix);
		return f.getName().substring(0, f.getName().length() - suffix.length());
	}
}
