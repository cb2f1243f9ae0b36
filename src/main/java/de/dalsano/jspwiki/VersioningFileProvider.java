package de.dalsano.jspwiki;

import de.dalsano.files.FileTools;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * This class can store / access / manage versioned text files. All content is
 * stored in reasonably named files (where I am from reasonably means: The
 * filename identifies the content).
 * 
 * For each revision of a text file, a copy is kept.
 * 
 * 
 * 
 */
public class VersioningFileProvider {

	private static final Logger log = LoggerFactory.getLogger(VersioningFileProvider.class);

	private final String encoding;
	private final File rootDir;
	private final File oldDir;
	private final String ext;

	public static VersioningFileProvider createJspWikiStyle(File rootDir, String encoding) {
		return new VersioningFileProvider(rootDir, new File(rootDir, "OLD"), encoding, "txt");
	}

	public VersioningFileProvider(File rootDir, File oldDir, String encoding, String ext) {
		assert rootDir.exists() : rootDir.getAbsolutePath() + " not found";
		this.encoding = encoding;
		this.rootDir = rootDir;
		this.oldDir = oldDir;
		this.ext = ext;
	}

	/**
	 * A representation of a wiki text file, also indicating its current version.
	 * 
	 */
	public class VersionedTextFile {
		private final String name;

		public VersionedTextFile(String name) {
			assert name != null;
			// A name is rejected when it resolves outside rootDir or oldDir, or to the directory
			// itself, e.g. "../x" or "", so page names can never address files elsewhere.
			if (!isInside(VersioningFileProvider.this.rootDir,
					new File(VersioningFileProvider.this.rootDir, name + "." + VersioningFileProvider.this.ext))
					|| !isInside(VersioningFileProvider.this.oldDir,
							new File(VersioningFileProvider.this.oldDir, name))) {
				throw new IllegalArgumentException("Invalid page name: " + name);
			}
			this.name = name;
		}

		/**
		 * Writing identical content creates no new version; otherwise the live file is moved into
		 * the OLD directory under the current number before the new content is written.
		 */
		void write(String content) throws IOException {
			assert content != null;
			String currentContent = readCurrentContent();
			if (content.equals(currentContent)) {
				// do nothing
				return;
			}

			// write new content
			int lastVersion = getCurrentVersionNumber();
			if (lastVersion == 0) {
				// FIRST VERSION
				File targetFile = getLiveVersionFile();
				assert !targetFile.exists();
				FileUtils.writeStringToFile(targetFile, content, VersioningFileProvider.this.encoding);
			} else {
				// NTH VERSION
				// move old version
				if (!getOldFileDir().exists()) {
					getOldFileDir().mkdirs();
				}
				// The move must happen before the rewrite, or the previous version would be
				// overwritten and lost.
				FileUtils.moveFile(getLiveVersionFile(), getFileRepresentingOldVersion(lastVersion));

				// create new version
				FileUtils.writeStringToFile(getLiveVersionFile(), content, VersioningFileProvider.this.encoding);
			}
		}

		/**
		 * Old versions are looked up first; a number with no old file is taken as the live one, so
		 * any number above the stored ones also maps to the live file.
		 */
		private File getVersionFile(int version) {
			assert version >= 0;
			if (version == 0) {
				// (not existing) content zero
				return null;
			}
			File f = getFileRepresentingOldVersion(version);
			if (f.exists()) {
				return f;
			} else {
				// live version
				return getLiveVersionFile();
			}
		}

		private File getFileRepresentingOldVersion(int version) {
			return new File(getOldFileDir(), "" + version + "." + VersioningFileProvider.this.ext);
		}

		/**
		 * Version numbering: 0 means no live file, 1 means a live file with no OLD directory,
		 * otherwise the highest numeric old file plus one, e.g. old files 1.txt and 2.txt give 3.
		 */
		public int getCurrentVersionNumber() {
			File liveVersion = getLiveVersionFile();
			if (liveVersion.exists()) {
				// wiki pages start with version '1'
				File oldFileDir = getOldFileDir();
				if (oldFileDir.exists()) {
					// Version 1 was moved out
					// Version number of live version is
					// 1+[biggest old file's number]
					// So we need to check the version numbers of old files
					int max = 1;
					// Only files ending in the extension count; a file whose name part is not an
					// integer is logged and skipped rather than failing the count.
					for (File f : oldFileDir.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return pathname.getName().endsWith(VersioningFileProvider.this.ext);
						}
					})) {
						String name = FileTools.getNameWithoutExtension(f);
						try {
							int number = Integer.parseInt(name);
							max = Math.max(max, number);
						} catch (NumberFormatException e) {
							log.warn("could not parse " + f.getAbsolutePath(), e);
						}
					}
					return max + 1;
				} else {
					// OLD dir doesn't exist so currentVersion = 1
					return 1;
				}
			} else {
				// page not yet written
				return 0;
			}
		}

		private File getLiveVersionFile() {
			return new File(VersioningFileProvider.this.rootDir, this.name + "." + VersioningFileProvider.this.ext);
		}

		public File getOldFileDir() {
			return new File(VersioningFileProvider.this.oldDir, this.name);
		}

		/**
		 * @return an empty string if the page has not been written yet
		 * @throws IOException
		 */
		public String readCurrentContent() throws IOException {
			int version = getCurrentVersionNumber();
			return readContentOfVersion(version);
		}

		/**
		 * @return an empty string for version 0, null if the file for the
		 *         version doesn't exist
		 * @throws IOException
		 */
		public String readContentOfVersion(int version) throws IOException {
			// Version 0 reads as an empty string, so a never-written page compares unequal to any
			// non-empty content in write.
			if (version == 0) {
				return "";
			}
			File f = getVersionFile(version);
			if (f.exists())
				return FileUtils.readFileToString(f, VersioningFileProvider.this.encoding);
			else
				return null;
		}

		/**
		 * Returns -1 for version 0, where there is no file.
		 */
		public long timestamp(int version) {
			File f = getVersionFile(version);
			if (f == null)
				return -1;
			return f.lastModified();
		}

		public long length(int version) {
			File f = getVersionFile(version);
			if (f == null)
				return -1;
			return f.length();
		}

		public String getName() {
			return this.name;
		}

	}

	/**
	 * Reads versions 1 to 3 of a sample page; versions not stored resolve to the live file, or
	 * give null when the page was never written.
	 */
	public static void main(String[] args) throws IOException {
		File f = new File("./target/wiki");
		f.mkdirs();
		VersioningFileProvider v = VersioningFileProvider.createJspWikiStyle(f, "ISO-8859-1");
		System.out.println("current: " + v.getFile("Hello").readCurrentContent());
		System.out.println("1: " + v.getFile("Hello").readContentOfVersion(1));
		System.out.println("2: " + v.getFile("Hello").readContentOfVersion(2));
		System.out.println("3: " + v.getFile("Hello").readContentOfVersion(3));
		System.out.println("version: " + v.getFile("Hello").getCurrentVersionNumber());
	}

	public VersionedTextFile getFile(String name) {
		return new VersionedTextFile(name);
	}

	/**
	 * Both paths are made absolute and normalized before comparing, so "a/../../b" is judged by
	 * where it really lands; equality with base counts as outside.
	 */
	private static boolean isInside(File base, File f) {
		Path basePath = base.getAbsoluteFile().toPath().normalize();
		Path path = f.getAbsoluteFile().toPath().normalize();
		return path.startsWith(basePath) && !path.equals(basePath);
	}

	public int size() {
		return listFiles().length;
	}

	public VersionedTextFile[] getFiles() {
		File[] files = listFiles();
		VersionedTextFile[] vFiles = new VersionedTextFile[files.length];
		for (int i = 0; i < vFiles.length; i++) {
			vFiles[i] = getFile(FileTools.getNameWithoutExtension(files[i]));
		}
		return vFiles;
	}

	/**
	 * Matches by suffix only, so a name like "notxt" would also be listed; the OLD directory
	 * itself has no such suffix.
	 */
	private File[] listFiles() {
		return this.rootDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(VersioningFileProvider.this.ext);
			}
		});
	}

}
