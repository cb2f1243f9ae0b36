package de.dalsano.files;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class FileTools {

	public static class FileAndAge {
		@Override
		public String toString() {
			return new Date(this.age) + " (" + this.age + ") = " + (this.f == null ? "--" : this.f.getAbsolutePath());
		}

		/**
		 * A lastModified timestamp in milliseconds, not a duration; 0 or Long.MAX_VALUE with a
		 * null file marks a search that found nothing.
		 */
		long age;
		File f;

		public long getAge() {
			return this.age;
		}

		public File getFile() {
			return this.f;
		}

		public FileAndAge(File f, long lastModified) {
			this.f = f;
			this.age = lastModified;
		}
	}

	/** ONE week in milliseconds */
	public static final long A_WEEK = 1000 * 60 * 60 * 24 * 7;

	public static final FileFilter ALL_FILES_AND_DIRS_FILTER = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return true;
		}
	};

	public static final FileFilter ALL_FILES_NO_DIRS_FILTER = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return pathname.isFile();
		}
	};

	private static CharsetDetector charsetDetector;

	private static final Set<String> EXTENSIONS_TEXT = Sets.newHashSet( //
			"txt", "pom", "properties", "xml", "classpath", "project");

	public static final FileFilter FILEFILTER_ALL_DIRECTORIES = new FileFilter() {

		@Override
		public boolean accept(File f) {
			return f.isDirectory();
		}
	};

	public final static String[] GENERATED_FILES_ENDINGS = { ".DS_Store", "Hashes.db" };
	public final static String[] GENERATED_FILES_PARTS = { "/target" };

	/** @return false for, e.g., .DS_Store files */
	public static final FileFilter IGNORE_GENERATED_FILES = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			String path = pathname.getAbsolutePath();
			for (String end : FileTools.GENERATED_FILES_ENDINGS) {
				if (path.endsWith(end))
					return false;
			}
			return true;
		}
	};

	/** @return false for, e.g., .DS_Store files and /target folders */
	public static final FileFilter IGNORE_GENERATED_FILES_AND_DIRS = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			String path = pathname.getAbsolutePath();
			for (String end : FileTools.GENERATED_FILES_ENDINGS) {
				if (path.endsWith(end))
					return false;
			}
			// A substring test on the absolute path, so every file below a /target directory is
			// rejected too, not only the directory itself.
			for (String part : FileTools.GENERATED_FILES_PARTS) {
				if (path.contains(part))
					return false;
			}
			return true;
		}
	};

	private static Logger log = LoggerFactory.getLogger(FileTools.class);

	public static final FileFilter NO_FILES_ALL_DIRS_FILTER = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	};


	public static FileFilter and(final FileFilter... filters) {
		// Every filter must accept; evaluation stops at the first rejection, in argument order.
		assert filters != null && filters.length >= 1;

		return new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				for (FileFilter ff : filters) {
					if (!ff.accept(pathname))
						return false;
				}
				return true;
			}
		};
	}

	public static String changeExtension(String path, String sourceExt, String targetExt)
			throws IllegalArgumentException {
		// The extensions are plain suffixes, with the dot included if wanted: ("a.txt", ".txt",
		// ".md") gives "a.md".
		if (!path.endsWith(sourceExt))
			throw new IllegalArgumentException("Path does not end with old extension");
		return path.substring(0, path.length() - sourceExt.length()) + targetExt;
	}

	public static String changeExtensionIfPossible(String path, String sourceExt, String targetExt) {
		if (path.endsWith(sourceExt))
			return path.substring(0, path.length() - sourceExt.length()) + targetExt;
		return path;
	}

	public static long changesBefore(File file, long before) {
		// Returns the earlier of the two times. A missing file reports 0 from lastModified() and
		// so wins.
		return Math.min(before, file.lastModified());
	}

	/**
	 * @param rootPath assumed to be canonical and absolute
	 * @param subPath assumed to be canonical and absolute
	 */
	public static boolean contains(File rootPath, File subPath) {
		return contains(rootPath.getAbsolutePath(), subPath.getAbsolutePath());
	}

	public static boolean contains(File rootPath, String subPath) {
		return contains(rootPath.getAbsolutePath(), subPath);
	}

	public static boolean contains(String absoluteCanonicalPathA, String absoluteCanonicalPathB) {
		// A pure string prefix test; the file system is not consulted, so both paths must be in
		// the same absolute, canonical form.
		return (absoluteCanonicalPathB.startsWith(absoluteCanonicalPathA));
	}


	public static void copyDirAndPreservePermissions(final File from, final File to) throws IOException {
		process(from, ALL_FILES_AND_DIRS_FILTER, new IFileProcessor() {

			@Override
			public void process(File f) throws IOException {
				String sourceRelativePath = FileTools.getRootRelativePath(from, f);
				File target = new File(to, sourceRelativePath);
				// Relative paths start with "/", which File(parent, child) joins under to.
				// COPY_ATTRIBUTES carries over times and other platform-dependent attributes.
				target.getParentFile().mkdirs();
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES,
						StandardCopyOption.REPLACE_EXISTING);
			}
		}, null, true);
	}

	public static void copyDirInSyncMode(final File srcDir, final File targetDir) throws IOException {
		process(srcDir, IGNORE_GENERATED_FILES_AND_DIRS, new IFileProcessor() {

			@Override
			public void process(File srcFile) throws IOException {
				String rel = FileTools.getRootRelativePath(srcDir, srcFile);
				File targetFile = new File(targetDir, rel);
				targetFile.getParentFile().mkdirs();
				// Copies only missing or older targets and never deletes extra files in targetDir.
				// FileUtils.copyFile keeps the source time, so an unchanged file is skipped on the
				// next run.
				if (!targetFile.exists() || targetFile.lastModified() < srcFile.lastModified()) {
					FileTools.log.info("Copying " + srcFile.getCanonicalPath());
					FileUtils.copyFile(srcFile, targetFile);
				}
			}

		}, null, true);
	}

	public static void copyTranscoded(File inFile, String inputEncoding, File outFile, String outputEncoding)
			throws IOException {
		InputStream is = new FileInputStream(inFile);
		InputStreamReader input = new InputStreamReader(is, inputEncoding);
		OutputStream os = new FileOutputStream(outFile);
		OutputStreamWriter output = new OutputStreamWriter(os, outputEncoding);
		IOUtils.copy(input, output);
		output.flush();
		output.close();
		input.close();
	}

	/** Refuses to delete the dir if anything in it is older than maxAgeInMillis */
	public static void deleteDirCarefully(File dir, long maxAgeInMillis) throws IOException, IllegalStateException {
		// A missing directory counts as already deleted.
		if (!dir.exists())
			return;
		// The directory is kept if anything in it, directories included, was modified before now -
		// maxAgeInMillis. With maxAgeInMillis = A_WEEK, a file last touched ten days ago makes
		// this throw and report "ca. 10 days".
		long now = System.currentTimeMillis();
		long aWhileAgo = now - maxAgeInMillis;
		long oldest = FileTools.dirChangesBefore(dir, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return true;
			}

		}, aWhileAgo);
		if (oldest < aWhileAgo) {
			long delta = now - oldest;
			long age = delta / (1000 * 60 * 60 * 24);
			throw new IllegalStateException("Refusing to delete " + dir.getAbsolutePath()
					+ " there are files older than " + maxAgeInMillis + " (ca. " + age + " days)!");
		}
		log.info("Deleting " + dir.getAbsolutePath());
		FileUtils.deleteDirectory(dir);
	}

	/** Retries deleting with growing pauses until the file is gone */
	private static void deleteFile(File f) {
		f.delete();
		// Waits 50, 100, 200, 400 and 800 ms between tries, 1550 ms and six delete calls in all,
		// then throws IllegalStateException if the file still exists.
		int timeout = 50;
		while (f.exists() && timeout < 1000) {
			f.delete();
			try {
				Thread.sleep(timeout);
			} catch (InterruptedException e) {
				log.warn("Could not sleep");
			}
			timeout *= 2;
		}
		if (f.exists())
			throw new IllegalStateException("Could not delete " + f.getAbsolutePath());
	}

	/**
	 * @param before cut-off date
	 * @param fileFilter applied to files, not directories
	 * @return earliest modified date in the dir before before
	 */
	public static long dirChangesBefore(File dir, FileFilter fileFilter, long before) {
		// The result never exceeds before, and the directory's own time counts as well. fileFilter
		// only limits which entries are checked at each level; every subdirectory is descended
		// into regardless of it.
		assert dir != null;
		assert dir.exists();
		long min = changesBefore(dir, before);
		File[] files = dir.listFiles(fileFilter);
		if (files != null) {
			for (File f : files) {
				min = changesBefore(f, min);
			}
		}
		files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		if (files != null) {
			for (File f : files) {
				min = dirChangesBefore(f, fileFilter, min);
			}
		}
		return min;
	}

	/**
	 * @param desiredFile desired name
	 * @return desiredFile if unused, or a modified name that is unused
	 */
	public static File disambiguate(File desiredFile) {
		int fileNo = 2;
		File usedFile = desiredFile;
		// The counter goes after the full name, extension included: "a.txt" becomes "a.txt-2",
		// then "a.txt-3".
		while (usedFile.exists()) {
			usedFile = new File(desiredFile.getAbsolutePath() + "-" + fileNo++);
		}
		return usedFile;
	}

	/**
	 * Uses File.listFiles().
	 *
	 * @param dir of which entries should be listed
	 * @return empty list if empty or unreadable, never null
	 * @pre dir != null
	 * @pre dir.isDirectory()
	 */
	public static List<File> getDirectoryEntries(File dir) {
		assert dir != null;
		assert dir.isDirectory();
		log.debug("Reading " + dir.getAbsolutePath());
		// Checked again because the assertions above are off unless enabled with -ea.
		if (!dir.isDirectory()) {
			throw new RuntimeException(dir.getAbsolutePath() + " is not a directory.");
		}
		List<File> directoryEntries = new ArrayList<>();

		File[] files = dir.listFiles();
		if (files == null) {
			log.warn("Could not read dir entries of '" + dir.getAbsolutePath() + "'");
		} else {
			directoryEntries.addAll(Arrays.asList(files));
		}
		return directoryEntries;
	}

	/**
	 * Uses File.listFiles().
	 *
	 * @param dir of which entries should be listed
	 * @return the entries, or null if they could not be read
	 * @pre dir != null
	 * @pre dir.isDirectory()
	 */
	private static File[] getDirectoryEntriesAsArray(File dir) {
		assert dir != null;
		assert dir.isDirectory();
		log.trace("Reading " + dir.getAbsolutePath());
		if (!dir.isDirectory()) {
			throw new RuntimeException(dir.getAbsolutePath() + " is not a directory.");
		}
		return dir.listFiles();
	}

	/**
	 * Uses File.listFiles().
	 *
	 * @param dir of which entries should be listed
	 * @return the entries sorted by absolute path, or null if they could not be read
	 * @pre dir != null
	 * @pre dir.isDirectory()
	 */
	public static File[] getDirectoryEntriesAsSortedArray(File dir) {
		File[] files = getDirectoryEntriesAsArray(dir);
		if (files == null) {
			log.warn("Could not read dir entries of '" + dir.getAbsolutePath() + "'");
			return files;
		}
		// sort entries by absolute path
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File o1, File o2) {
				return o1.getAbsolutePath().compareTo(o2.getAbsolutePath());
			}
		});
		return files;
	}

	/**
	 * Uses File.listFiles().
	 *
	 * @param dir of which entries should be listed
	 * @return empty list if empty or unreadable, never null
	 * @pre dir != null
	 * @pre dir.isDirectory()
	 */
	public static List<File> getDirectoryEntriesAsSortedList(File dir) {
		List<File> directoryEntries = FileTools.getDirectoryEntries(dir);
		// Sorted by absolute path string, which compares character codes and is case-sensitive.
		Collections.sort(directoryEntries, new Comparator<File>() {

			@Override
			public int compare(File o1, File o2) {
				return o1.getAbsolutePath().compareTo(o2.getAbsolutePath());
			}
		});
		return directoryEntries;
	}

	/** @return usually the file name, but on windows drive name for root drives */
	public static String getDisplayName(File f) {
		FileSystemView v = FileSystemView.getFileSystemView();
		return v.getSystemDisplayName(f);
	}

	/** @return file name without extension */
	public static String getNameWithoutExtension(File f) {
		String s = f.getName();
		// Cuts at the last dot: "x.tar.gz" gives "x.tar", and ".bashrc" gives an empty string.
		int i = s.lastIndexOf(".");
		if (i == -1)
			return s;
		return s.substring(0, i);
	}

	public static String getOsDisplayFileName(File f) {
		FileSystemView v = FileSystemView.getFileSystemView();
		return v.getSystemDisplayName(f);
	}

	public static String getOsDisplayVolumeLabel(File anyFileOnThatVolume) {
		return getOsDisplayFileName(getRootFolder(anyFileOnThatVolume));
	}

	/**
	 * @param f any file or directory
	 * @return the root (top) folder of the volume
	 */
	public static File getRootFolder(File f) {
		if (!f.exists())
			throw new IllegalArgumentException(f.getAbsolutePath() + " does not exist");
		File parent = f.getParentFile();
		if (parent == null)
			return f;
		return getRootFolder(parent);
	}

	/**
	 * @param root must exist
	 * @param f must exist and should be a child of the root
	 * @return the part of directory f's path that is beyond root's path, with a leading slash
	 */
	public static String getRootRelativePath(File root, File f) {
		// A plain prefix cut on absolute paths: root "/a/b" and f "/a/b/c/d.txt" give "/c/d.txt",
		// and f equal to root gives "". A root ending in "/" would lose the leading slash, hence
		// the assertion.
		assert root != null;
		assert !root.getAbsolutePath().endsWith("/");
		assert f.getAbsolutePath().startsWith(root.getAbsolutePath());
		return f.getAbsolutePath().substring(root.getAbsolutePath().length());
	}

	public static String getVolumeLabel(File anyFileOnThatVolume) {
		return getDisplayName(getRootFolder(anyFileOnThatVolume));
	}

	/**
	 * Synchronized because all callers share one CharsetDetector, whose setText and detect calls
	 * must not interleave. Returns null when there is no match or the confidence is below 60 on
	 * ICU's 0-100 scale.
	 */
	public static synchronized String guessEncoding(File f) throws IOException {
		assert f.exists();
		assert f.isFile();
		if (charsetDetector == null) {
			charsetDetector = new CharsetDetector();
		}
		CharsetMatch match = null;
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			// The detector marks and resets the stream while sniffing, which FileInputStream
			// cannot do; the buffer provides that.
			BufferedInputStream bis = new BufferedInputStream(in, 1024); // 1kB for
																			// look-ahead
			charsetDetector.setText(bis);
			match = charsetDetector.detect();
			bis.close();
		} catch (FileNotFoundException e) {
			// A missing file is reported as a bad argument, not as an IOException.
			throw new IllegalArgumentException(e);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		if (match == null)
			return null;
		int confidence = match.getConfidence();
		if (confidence < 60)
			return null; // too risky
		return match.getName();
	}

	/**
	 * @param fileOrDir file or dir anywhere
	 * @return youngest static file modification date anywhere in the directory
	 */
	public static FileAndAge lastModifiedMax(final File fileOrDir, final FileFilter fileFilter) {
		try {
			BasicFileAttributes atts = Files.readAttributes(fileOrDir.toPath(), BasicFileAttributes.class);
			// Only regular files contribute; directory times are ignored. An empty or unreadable
			// directory yields age 0 with a null file. The filter also prunes subdirectories, e.g.
			// /target with IGNORE_GENERATED_FILES_AND_DIRS.
			if (atts.isRegularFile())
				return new FileAndAge(fileOrDir, atts.lastModifiedTime().toMillis());
			FileAndAge max = new FileAndAge(null /* since we are calculating the max */, 0);
			File[] subFileOrDirs = fileOrDir.listFiles(fileFilter);
			if (subFileOrDirs != null) {
				for (File f : subFileOrDirs) {
					FileAndAge sub = lastModifiedMax(f, fileFilter);
					if (sub.age > max.age)
						max = sub;
				}
			}
			return max;
		} catch (IOException e) {
			// Unreadable attributes count as age 0, so they never win the maximum.
			log.warn("Could not read file attributes of '" + fileOrDir.getAbsolutePath() + "'");
			return new FileAndAge(null /* since we are calculating the max */, 0);
		}
	}

	/**
	 * @param fileOrDir file or dir anywhere
	 * @return oldest static file modification date anywhere in the directory
	 */
	public static FileAndAge lastModifiedMin(File fileOrDir, FileFilter fileFilter) {
		if (fileOrDir.isFile())
			return new FileAndAge(fileOrDir, fileOrDir.lastModified());

		// Long.MAX_VALUE remains when nothing matches, so an empty target directory counts as
		// newer than any source in targetIsUpToDate.
		FileAndAge min = new FileAndAge(null /* since we are calculating the min */, Long.MAX_VALUE);
		for (File f : fileOrDir.listFiles(fileFilter)) {
			FileAndAge sub = lastModifiedMin(f, fileFilter);
			if (sub.age < min.age)
				min = sub;
		}
		return min;
	}

	/** @return true if extension is one of EXTENSIONS_TEXT, e.g. 'txt' or 'pom' */
	public static boolean looksLikeATextFile(File f) {
		return EXTENSIONS_TEXT.contains(FilenameUtils.getExtension(f));
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(
				"/Users/example/work/de.dalsano.files/src/main/java/de/dalsano/files");
		File zipTargetFile = new File(
				"/Users/example/work/de.dalsano.files/target/zips/test.zip");
		File unzipTargetDir = new File(
				"/Users/example/work/de.dalsano.files/target/unzips");
		FileTools.zip(dir, ALL_FILES_AND_DIRS_FILTER, zipTargetFile, null);
		System.out.println("------");
		FileTools.unzip(zipTargetFile, unzipTargetDir);
	}

	/**
	 * @param dir to recurse over
	 * @param k max number
	 * @param fileFilter used to filter visited files
	 * @return at most k files that were modified most recently
	 */
	public static List<File> mostRecentKFiles(File dir, final int k, FileFilter fileFilter) throws IOException {
		final TreeSet<FileAndAge> mostRecent = new TreeSet<>(new Comparator<FileAndAge>() {

			@Override
			public int compare(FileAndAge o1, FileAndAge o2) {
				int c = Long.compare(o1.age, o2.age);
				return c != 0 ? c : o1.f.compareTo(o2.f);
			}
		});
		process(dir, fileFilter, new IFileProcessor() {
			@Override
			public void process(File f) throws IOException {
				long modified = f.lastModified();
				// Keeps at most k entries ordered by time, and a newer file evicts the oldest. k
				// must be at least 1, since with 0 first() throws on the empty set.
				if (mostRecent.size() < k) {
					mostRecent.add(new FileAndAge(f, modified));
				} else if (mostRecent.first().age < modified) {
					mostRecent.add(new FileAndAge(f, modified));
					mostRecent.pollFirst();
				}
			}

		}, null, false);
		// The set iterates oldest first, so the reversal below returns newest first.
		List<File> files = new ArrayList<>();
		for (FileAndAge fa : mostRecent) {
			files.add(fa.f);
		}

		// reverse order
		Collections.reverse(files);
		return files;
	}

	/** Recursively visits the directories and the files accepted by fileFilter */
	public static void process(final File startDirectory, final FileFilter fileFilter,
			final IFileProcessor fileProcessor, final IDirProcessor dirProcessor, final boolean processSymbolicLinks)
			throws IOException {
		// Pre-order: dirProcessor sees a directory before its files and before any subdirectory.
		// fileFilter decides which files are handed on; subdirectories are always descended into,
		// whatever the filter says.
		assert startDirectory != null;
		assert fileFilter != null;
		assert startDirectory.isDirectory();

		if (dirProcessor != null) {
			dirProcessor.process(startDirectory);
		}

		if (fileProcessor != null) {
			File[] files = startDirectory.listFiles(fileFilter);
			for (File f : files) {
				// Directories accepted by the filter are skipped here; they are reached through
				// the second listing below.
				if (f.isFile()) {
					// Unchecked failures are rewrapped with the file's path so the failing file
					// shows up in the trace.
					try {
						fileProcessor.process(f);
					} catch (RuntimeException | Error e) {
						// e.g. stack overflow
						throw new RuntimeException("While processing " + f.getAbsolutePath(), e);
					}
				}
			}
		}
		File[] filesAndDirs = startDirectory.listFiles(FILEFILTER_ALL_DIRECTORIES);
		if (filesAndDirs != null) {
			for (File f : filesAndDirs) {
				// Only directory links are checked; a linked regular file is still handed to
				// fileProcessor.
				if (processSymbolicLinks || !Files.isSymbolicLink(f.toPath())) {
					FileTools.process(f, fileFilter, fileProcessor, dirProcessor, processSymbolicLinks);
				}
			}
		}
	}

	/** Recursively visits the files accepted by fileFilter, following symbolic links */
	public static void process(final File[] startDirectories, final FileFilter fileFilter,
			final IFileProcessor fileProcessor) throws IOException {

		process(startDirectories, fileFilter, fileProcessor, null, true);
	}

	public static void process(final File[] startDirectories, final FileFilter fileFilter,
			final IFileProcessor fileProcessor, final IDirProcessor dirProcessor, final boolean processSymbolicLinks)
			throws IOException {
		assert startDirectories != null;
		assert fileFilter != null;

		for (File startDirectory : startDirectories) {
			process(startDirectory, fileFilter, fileProcessor, dirProcessor, processSymbolicLinks);
		}
	}

	/**
	 * @param f must exist and be a text file
	 * @return the file's contents, possibly garbled
	 * @throws IOException
	 */
	public static String readFileToStringWithBestEncoding(File f) throws IOException {
		assert f.exists() : "not found " + f.getAbsolutePath();
		assert f.isFile();
		String encoding = guessEncoding(f);
		if (encoding == null) {
			encoding = "utf-8"; // good default guess that will most likely not garble
								// any text.
		}
		return FileUtils.readFileToString(f, encoding);
	}

	/**
	 * Rename, silently and always overwrite existing targets.
	 *
	 * @param source existing file
	 * @param target location of target file
	 */
	public static void renameToAndOverwriteIfNecessary(File source, File target) {
		if (target.exists()) {
			deleteFile(target);
		}
		assert !target.exists();
		try {
			Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException(
					"Could not move " + source.getAbsolutePath() + " to " + target.getAbsolutePath(), e);
		}
	}

	/**
	 * @param f an existing utf-8 text file
	 * @param search must exist
	 */
	public static void searchAndReplace(File f, String search, String replace) throws IOException {
		log.info("Replacing '" + search + "' with '" + replace + "' in " + f.getAbsolutePath());
		BufferedReader br = new BufferedReader(ReadersAndWriters.getUtf8Reader(f));
		File tempFile = File.createTempFile(FileTools.class.getSimpleName(), ".temp");
		Writer w = ReadersAndWriters.getUtf8Writer(tempFile);
		String line = br.readLine();
		// Works line by line, so search cannot span a line break, and it is matched literally.
		// Every line, the last one included, is written back with "\n", so "\r\n" endings become
		// "\n".
		while (line != null) {
			line = line.replace(search, replace);
			w.write(line + "\n");
			line = br.readLine();
		}
		w.close();
		br.close();
		// The edited copy goes to a temp file and replaces f only after both streams are closed.
		FileTools.renameToAndOverwriteIfNecessary(tempFile, f);
	}

	public static void searchAndReplaceRecursive(File root, FileFilter fileFilter, final String search,
			final String replace, boolean followSymbolicLinks) throws IOException {
		process(root, fileFilter, new IFileProcessor() {

			@Override
			public void process(File f) throws IOException {
				FileTools.searchAndReplace(f, search, replace);
			}
		}, null, followSymbolicLinks);
	}

	/**
	 * @param src youngest file
	 * @param target oldest file
	 * @return true if the target file has been created after the src file
	 */
	public static boolean targetIsUpToDate(File src, File target) {
		if (!target.exists())
			return false;
		assert src.exists();
		// Up to date when the youngest source file is no newer than the oldest target file; equal
		// times count as up to date.
		return FileTools.lastModifiedMax(src, IGNORE_GENERATED_FILES_AND_DIRS).age <= FileTools
				.lastModifiedMin(target, IGNORE_GENERATED_FILES_AND_DIRS).age;
	}

	/**
	 * @param rootDir is a directory
	 * @param subDir that has the rootDir as an ancestor
	 * @return root dir as first element, then all intermediate dirs, and subDir as last element
	 *
	 *         If A/B/C/D is passed as subDir and A as rootDir, then returned = { A, A/B, A/B/C, A/B/C/D }
	 */
	public static File[] topDirs(File rootDir, File subDir) {
		assert rootDir.isDirectory();
		assert subDir.isDirectory() : "" + subDir.getAbsolutePath();
		assert contains(rootDir, subDir);
		List<File> top = new ArrayList<>();
		File current = subDir;
		// File.equals compares path names, so rootDir must be spelled exactly as subDir's
		// ancestor; the walk stops only on an exact match.
		while (!current.equals(rootDir)) {
			top.add(0, current);
			current = current.getParentFile();
		}
		top.add(0, current);
		return top.toArray(new File[top.size()]);
	}

	/**
	 * Relative paths in the zip file start with a leading '/', relative to the sourceDir.
	 *
	 * @param fixedFiledate may be null. If not null, all files use this date.
	 */
	public static void zip(final File sourceDir, FileFilter includeFiter, File targetFile, final Long fixedFiledate)
			throws IOException {
		assert sourceDir.exists();
		assert sourceDir.isDirectory();
		// An existing archive is deleted first rather than appended to.
		if (targetFile.exists()) {
			assert targetFile.isFile();
			targetFile.delete();
		} else {
			targetFile.getParentFile().mkdirs();
		}
		// Collected in pre-order, so each directory entry precedes its contents and the source
		// directory itself becomes the entry "/".
		final List<File> list = new ArrayList<>();
		process(sourceDir, includeFiter, new IFileProcessor() {
			@Override
			public void process(File f) throws IOException {
				list.add(f);
			}
		}, new IDirProcessor() {

			@Override
			public void process(File dir) throws IOException {
				list.add(dir);
			}
		}, false /* do not zip symbolic links as actual, physical replicas. */);

		// write zip
		byte[] buffer = new byte[65536];
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try {
			fos = new FileOutputStream(targetFile);
			zos = new ZipOutputStream(fos);
			zos.setLevel(Deflater.BEST_COMPRESSION); // highest compression level
			for (File fileOrDir : list) {
				// Names are root-relative with a leading slash, e.g. sourceDir/a/b.txt becomes
				// "/a/b.txt". Directories get a trailing slash, which marks them as directories in
				// the archive.
				String path = FileTools.getRootRelativePath(sourceDir, fileOrDir);
				if (fileOrDir.isDirectory()) {
					path += '/';
				}
				ZipEntry ze = new ZipEntry(path);
				// fixedFiledate, when given, replaces every entry's own time.
				ze.setTime(fixedFiledate == null ? fileOrDir.lastModified() : fixedFiledate);

				zos.putNextEntry(ze);
				FileInputStream in = null;
				try {
					if (fileOrDir.isFile()) {
						in = new FileInputStream(fileOrDir);
						org.apache.commons.io.IOUtils.copyLarge(in, zos, buffer);
					}
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
			zos.closeEntry();
			log.trace("Folder " + sourceDir.getAbsolutePath() + "successfully compressed");
		} finally {
			try {
				if (zos != null) {
					zos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Delegates every call to the wrapped stream and runs closeFn after that stream is closed. If
	 * the wrapped close throws, closeFn does not run.
	 */
	public static class WrappedInputStream extends InputStream {
		private final Function<Void,Void> closeFn;
		private final InputStream stream;

		public WrappedInputStream(InputStream stream,
				Function<Void, Void> closeFn) {
			this.closeFn = closeFn;
			this.stream = stream;
		}

		@Override
		public void close() throws IOException {
			stream.close();
			closeFn.apply(null);
		}

		@Override
		public int read() throws IOException {
			return stream.read();
		}

		@Override
		public int read(byte[] b) throws IOException {
			return stream.read(b);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return stream.read(b, off, len);
		}

		@Override
		public long skip(long n) throws IOException {
			return stream.skip(n);
		}

		@Override
		public int available() throws IOException {
			return stream.available();
		}

		@Override
		public synchronized void mark(int readlimit) {
			stream.mark(readlimit);
		}

		@Override
		public synchronized void reset() throws IOException {
			stream.reset();
		}

		@Override
		public boolean markSupported() {
			return stream.markSupported();
		}



	}

	/**
	 * @param entryName is the relative path beyond the zip file root, without leading slash
	 */
	public static InputStream readFromZip(File zipFile, String entryName) throws IOException {
		final FileInputStream fis = new FileInputStream(zipFile);
		final ZipInputStream zis = new ZipInputStream(fis);
		ZipEntry ze = zis.getNextEntry();
		while (ze != null) {
			// zip() stores names with a leading slash, so entryName is given without it and the
			// slash is added here.
			if (ze.getName().equals("/" + entryName)) {
				// The returned stream sits at this entry's data and ends where the entry ends.
				// Closing it closes the zip stream and then the file stream; the caller owns it
				// and must close it.
				final WrappedInputStream wis = new WrappedInputStream(zis, new Function<Void,Void>() {

					@Override
					public Void apply(Void input) {
						try {
							fis.close();
						} catch (IOException e) {
							throw new RuntimeException("Error",e);
						}
						return null;
					}
				});
				return wis;
			}
			ze = zis.getNextEntry();
		}

		throw new RuntimeException("no entry named '" + entryName + "' found in zip file " + zipFile.getAbsolutePath());
	}

	public static void unzip(File zipFile, File targetDir) throws IOException {
		// 1) extract all directories and files
		// 2) set modification time
		assert zipFile.exists();
		targetDir.mkdirs();
		FileInputStream fis;
		fis = new FileInputStream(zipFile);
		ZipInputStream zis = new ZipInputStream(fis);
		ZipEntry ze;
		byte[] buffer = new byte[65536];
		final String sep = "/"; // zip always uses forward slashes
		// The trailing separator makes the prefix test below accept only paths inside targetDir;
		// without it a sibling such as "out2" would pass a check against "out". Canonical paths
		// resolve ".." before the comparison.
		String targetRoot = targetDir.getCanonicalPath() + File.separator;
		while ((ze = zis.getNextEntry()) != null) {
			String relativePathName = ze.getName();
			long lastModified = ze.getTime();
			// zip() writes the source directory itself as the entry "/", which maps onto targetDir
			// and is skipped here.
			if (!relativePathName.equals(sep)) {
				// Entries written by zip() carry a leading slash, which is dropped so they resolve
				// under targetDir. Names without one are used as they are.
				String fileName = targetDir.getAbsolutePath() + "/"
						+ (relativePathName.startsWith(sep) ? relativePathName.substring(1) : relativePathName);
				File fileOrDir = new File(fileName);
				// skip entries that would end up outside of the target dir
				if (!fileOrDir.getCanonicalPath().startsWith(targetRoot)) {
					log.warn("Skipping zip entry outside of target dir: '" + relativePathName + "'");
					continue;
				}
				// File entries get their parents created too, because an archive need not list a
				// directory entry before its files.
				if (relativePathName.endsWith(sep)) {
					fileOrDir.mkdirs();
				} else {
					fileOrDir.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(fileOrDir);
					org.apache.commons.io.IOUtils.copyLarge(zis, fos, buffer);
					fos.flush();
					fos.close();
				}
				// ZipEntry.getTime() returns -1 when the entry has no time, so only known times
				// are applied.
				if (lastModified >= 0) {
					fileOrDir.setLastModified(lastModified);
				}
			}
		}
		zis.close();
		fis.close();
	}

	/** @return properties read from a UTF-8 encoded text file */
	public static Properties readPropertiesFromUtf8File(File f) throws IOException {
		assert f != null;
		assert f.exists();
		Properties props = new Properties();
		try (final Reader reader = ReadersAndWriters.getUtf8Reader(f)) {
			props.load(reader);
		}
		return props;
	}

	public static void writePropertiesToUtf8File(Properties properties, File f) throws IOException {
		Files.createDirectories(f.toPath().getParent());
		try (final Writer writer = ReadersAndWriters.getUtf8Writer(f)) {
			// store() writes the empty comment line and a timestamp line before the entries.
			properties.store(writer, "");

		}
	}

	/**
	 * @return total sum of the length of all files below the directory
	 */
	public static long spaceUsedInDir(File dir) {
		long sum = 0;
		// Sums file lengths only; directory entries themselves add nothing.
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				sum += spaceUsedInDir(f);
			} else {
				sum += f.length();
			}
		}
		return sum;
	}

	public static long getFileCreationDate(File f) throws IOException {
		try {
			Path file = f.toPath();
			BasicFileAttributes attr = Files.readAttributes(file, BasicFileAttributes.class);
			return attr.creationTime().toMillis();
		} catch (InvalidPathException e) {
			// A path that cannot be converted yields 0.
			log.warn("Could no read file creation date of " + f.getAbsolutePath(), e);
			return 0;
		}
	}

	public static FileAndAge creationDateMin(File fileOrDir, FileFilter fileFilter) throws IOException {
		if (fileOrDir.isFile())
			return new FileAndAge(fileOrDir, FileTools.getFileCreationDate(fileOrDir));
		FileAndAge min = new FileAndAge(null, Long.MAX_VALUE);
		File[] subFileOrDirs = fileOrDir.listFiles(fileFilter);
		if (subFileOrDirs != null) {
			for (File f : subFileOrDirs) {
				FileAndAge sub = creationDateMin(f, fileFilter);
				if (sub.age < min.age)
					min = sub;
			}
		}
		return min;
	}

	public static boolean isYoungerThanOrSameAgeAs(File derived, File source) {
		// Equal times count as younger. A missing file reports 0, so a missing source makes this
		// true.
		return source.lastModified() <= derived.lastModified();
	}

	/**
	 * @param dir existing, directory
	 * @return true if any file in that directory matches the fileFilter; filter does usually not match directories
	 */
	public static boolean containsMatchingFile(File dir, FileFilter fileFilter) {
		assert dir.exists();
		assert dir.isDirectory();
		assert fileFilter != null;
		// Looks at direct children only, without descending; the filter sees directories as well
		// as files.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (fileFilter.accept(f))
					return true;
			}
		}
		return false;
	}

	public static interface IDirProcessor {
		public void process(File dir) throws IOException;
	}



	public static interface IFileProcessor {
		public void process(File f) throws IOException;
	}
}
