/*
 * Maps a source file to the same relative location under a target folder using canonical paths,
 * and splits file names into name and extension at the first period.
 */
package de.dalsano.files;

import java.io.File;
import java.io.IOException;

public class FilenameUtils {

	/**
	 * All three paths are canonicalised so that '..' segments don't spoil the prefix test in
	 * getRelativePath; source folder /a, file /a/b/c.txt and target /t give /t/b/c.txt.
	 */
	public static File getTargetFile(final File srcDir, final File srcFile, final File targetDir) throws IOException {
		final String srcPath = srcFile.getCanonicalPath();
		final String srcDirPath = srcDir.getCanonicalPath();
		final String targetDirPath = targetDir.getCanonicalPath();
		final String targetPath = getTargetFilePathIntern(srcPath, srcDirPath, targetDirPath);
		return new File(targetPath);
	}

	/**
	 * @param srcDir
	 * @param srcFile
	 * @return the relative path from srcDir to srcFile. If srcFile is not a
	 *         child of srcDir, a IllegalArgumentException is thrown
	 */
	public static String getRelativePath(final File srcDir, final File srcFile) throws IOException {
		final String srcPath = srcFile.getCanonicalPath();
		final String srcDirPath = srcDir.getCanonicalPath();
		if(!srcPath.startsWith(srcDirPath)) {
			throw new IllegalArgumentException("\nsrcFile='" + srcPath + "' must be in\n srcDir='" + srcDirPath + "'");
		}
		// The result keeps its leading separator, e.g. '/a' and '/a/b/c.txt' give '/b/c.txt', so
		// it can be appended directly to a folder path; a file equal to the folder gives an empty
		// string.
		return srcPath.substring(srcDirPath.length());
	}

	public static String getTargetFilePath(final String srcPath, final String srcDirPath, final String targetDirPath) throws IOException {
		// Goes through File objects so that the inputs are canonicalised, and canonicalises the
		// resulting path too.
		return getTargetFile(new File(srcDirPath), new File(srcPath), new File(targetDirPath)).getCanonicalPath();
	}

	private static String getTargetFilePathIntern(final String srcPath, final String srcDirPath, final String targetDirPath) throws IOException {
		return targetDirPath + getRelativePath(new File(srcDirPath), new File(srcPath));
	}

	public static String getNameWithoutExtension(final File f) {
		final String s = f.getName();
		// Cuts at the first period, so 'a.tar.gz' gives 'a' and '.bashrc' gives an empty name.
		final int i = s.indexOf(".");
		if(i < 0) {
			return s;
		} else {
			return s.substring(0, i);
		}
	}

	/**
	 * @param f
	 * @return Extension of the file without the leading period. Examples:
	 *         'test.jpg' -> 'jpg' ; 'test.jpeg.jpg' -> 'jpeg.jpg' ;
	 *         ".sometest" -> "sometest" ; "test" -> null ; "test." -> ""
	 */
	public static String getExtension(final File f) {
		final String s = f.getName();
		return getExtension(s);
	}

	public static String getExtension(final String fileName) {
		final int i = fileName.indexOf(".");
		if(i < 0) {
			return null;
		}
		// A trailing period with nothing after it yields an empty string rather than null.
		if(i + 1 == fileName.length()) {
			return "";
		}
		return fileName.substring(i + 1);
	}

	public static void main(final String[] args) {
		final File f = new File("/Users/someuser/projects/example-server/src/main/java/com/example/server/util/FilenameUtils.java");
		System.out.println(FilenameUtils.getNameWithoutExtension(f));
		System.out.println(FilenameUtils.getExtension(f));
	}

}
