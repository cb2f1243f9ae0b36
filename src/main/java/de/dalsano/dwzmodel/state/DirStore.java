package de.dalsano.dwzmodel.state;

import com.valtevex.kgif.io.common.ITempFileProvider;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.io.persistence.NextFiles;
import de.dalsano.files.FileTools;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.texthtml.text.EncTool;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.utils.HostUtils;

/**
 * Provides access to the directory structure on disk (read or write access).
 * 
 * A KF is represented by two dir structures: One for public and one for shadow
 * files. Public files: publicRootDir/name/* Shadow files: shadowRootDir/name/*
 * Snapshot files: shadowRootDir/name/rev-123.snapshot.*
 * 
 */
public class DirStore implements ITempFileProvider {

	private static final String FILENAME_EXTENSION_SNAPSHOT = ".snapshot."
	        + DwzFileFormats.CACHE.getDefaultExtension();
	static final String FILENAME_PREFIX_REV = "rev-";
	private static final Logger log = LoggerFactory.getLogger(DirStore.class);

	/**
	 * Try to analyse why the file is locked and explain it to the user.
	 */
	private static void explainLockProblem(DirStore dirStore, IoProgressReporter iop) {
		Map<String, String> lockProperties = dirStore.getLockProperties();
		// An empty property map means the lock file carries no owner data, which the message
		// attributes to older versions.
		if (lockProperties.isEmpty()) {
			iop.reportProgress("Knowledge file is in use. It was created by DenkWerkZeug version < 1.5.4");
		} else {
			String ownerHost = lockProperties.get("id-hostName");
			String ownerName = lockProperties.get("id-userName");
			String thisHost = HostUtils.getLocalHostname();
			// A null owner host counts as a remote machine.
			boolean sameHost = ownerHost != null && ownerHost.equals(thisHost);
			iop.reportProgress("Knowledge file '" + dirStore.getFileName() + "' is in use by another app ("
			        + (sameHost ? "on this machine" : "on a remote machine named '" + ownerHost + " by user '"
			                + ownerName + "', while we are on '" + thisHost + "'. Delete the file '"
			                + dirStore.getLockFile().getAbsolutePath()
			                + "' if you are sure you changed this file :-)") + ")");
		}
	}

	private File getLockFile() {
		return LockHolder.getDirLockFile(this.getPublicLocalDir());
	}

	public static long getSnapshotRev(File snapshotFile) {
		String name = snapshotFile.getName();
		// Example: "rev-123.snapshot.<ext>" strips the prefix and suffix to "123"; any other name
		// makes parseLong throw NumberFormatException.
		assert name.startsWith(FILENAME_PREFIX_REV) && name.endsWith(FILENAME_EXTENSION_SNAPSHOT);
		String s = name.substring(FILENAME_PREFIX_REV.length());
		s = s.substring(0,
		        s.length() - FILENAME_EXTENSION_SNAPSHOT.length());
		return Long.parseLong(s);
	}

	public static DirStore open(File publicDir, File shadowDir, String localName, IoProgressReporter iop,
	        boolean writeMode, boolean mayCreate, boolean checkIsNew) throws IOException {
		// init
		DirStore dirStore = new DirStore(publicDir, shadowDir, localName, writeMode);
		// Creating a directory requires write mode; read-only callers must pass mayCreate false.
		assert !mayCreate || writeMode;

		// file presence
		if (dirStore.exists()) {
			if (checkIsNew) {
				throw new IllegalStateException("Cannot create already existing localName '" + localName + "'");
			}
		} else {
			if (!writeMode) {
				// In read mode a missing directory yields null rather than an exception; callers
				// must check for null.
				return null;
			} else {
				if (!mayCreate) {
					log.info("Directory not present and should not create");
					return null;
				}
				// create
				dirStore.createPublicKnowledgeFileDir();
				// After creating, the public directory must exist, as exists() only checks the
				// public side.
				assert dirStore.exists();
			}
		}

		// lock
		if (writeMode) {
			// Locking happens only in write mode and after the directory exists, since the lock
			// file lives in the public directory.
			boolean haveValidLock = dirStore.lock();
			if (!haveValidLock) {
				log.info("Could not lock");
				explainLockProblem(dirStore, iop);
				// On a failed lock the user is told why and null is returned; the store is not
				// usable.
				return null;
			}
		}
		return dirStore;
	}

	/**
	 * @param shadowDir
	 * @param localName
	 * @param cacheName
	 * @return cache file for the given cache name
	 */
	private static File toCacheFile(File shadowDir, String localName, String cacheName) {
		File f = new File(shadowDir,
		        localName + "/" + cacheName + "."
		                + DwzFileFormats.CACHE.getDefaultExtension());
		return f;
	}

	private final String dirName;
	private final File publicRootDir;
	private final File shadowRootDir;
	private final boolean writeMode;

	/**
	 * @param publicRootDir
	 *            with profiles as subdirs
	 * @param shadowRootDir
	 *            with profiles as subdirs
	 * @param fileName
	 *            name of the knowledge file
	 * @param writeMode
	 *            true if changing content is allowed
	 */
	private DirStore(File publicRootDir, File shadowRootDir, String fileName, boolean writeMode)
	        throws IOException {
		assert publicRootDir.exists() : "Dir not found: " + publicRootDir.getAbsolutePath();
		assert publicRootDir.isDirectory();
		assert shadowRootDir.exists();
		assert shadowRootDir.isDirectory();

		this.publicRootDir = publicRootDir;
		this.shadowRootDir = shadowRootDir;
		this.dirName = fileName;
		this.writeMode = writeMode;
	}

	public void close() {
		// Closing requires write mode, because unlock calls ensureWriteMode and throws in
		// read-only mode.
		unlock();
	}

	private void createPublicKnowledgeFileDir() {
		ensureWriteMode();
		getPublicLocalDir().mkdirs();
	}

	/**
	 * Delete the autosaved, history and snapshot files -- caution, quite
	 * dangerous as data is lost on the hard disk!
	 */
	public void deleteHistoryFiles() throws IOException {
		ensureWriteMode();
		// autosaved
		getAutosavedFile().delete();
		// history
		getHistoryFile().delete();
		// snapshots
		File[] files = getSnapshotFiles();
		// listFiles returns null if the shadow directory is missing or unreadable.
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * Delete the next-files.
	 */
	public void deleteNextFiles() {
		ensureWriteMode();
		NextFiles.deleteNextFiles(getPublicLocalDir());
		NextFiles.deleteNextFiles(getShadowLocalDir());
	}

	private void ensureWriteMode() {
		if (!this.writeMode) {
			throw new IllegalStateException("dirStore is in read-only mode");
		}
	}

	public boolean exists() {
		return getPublicLocalDir().exists();
	}

	public File getAutosavedFile() {
		return getPublicFile(DwzFileFormats.AUTOSAVED_CHANGES.getDefaultFileName());
	}
	
	/**
	 * @return the name (not locator or path) of the file
	 */
	public String getFileName() {
		return this.dirName;
	}

	/**
	 * @return the {@link File} pointing to the history file
	 */
	public File getHistoryFile() {
		return getPublicFile(DwzFileFormats.HISTORY.getDefaultFileName());
	}

	public Map<String, String> getLockProperties() {
		LockHolder lh = LockHolder.getOrCreateLockHolder(getPublicLocalDir(), true);
		if (lh == null) {
			return null;
		}
		return lh.getLockProperties();
	}

	public String getMetaString() {
		return "meta";
	}

	private File getProjectPropertiesFile() {
		return getPublicFile(DwzFileFormats.PROJECT_PROPERTIES.getDefaultFileName());
	}

	public File getPublicFile(String localFileName) {
		return new File(getPublicLocalDir(), localFileName);
	}

	public File getPublicLocalDir() {
		// The knowledge file name is escaped before use as a directory name; public and shadow
		// dirs use the same escaped name.
		return new File(this.publicRootDir, getDirNameForFileSystem());
	}

	private String getDirNameForFileSystem() {
		return EncTool.escapeFilename(this.dirName);
	}

	public File getShadowFile(String localFileName) {
		return new File(getShadowLocalDir(), localFileName);
	}

	public File getShadowLocalDir() {
		return new File(this.shadowRootDir, getDirNameForFileSystem());
	}

	public long getSize() {
		return FileTools.spaceUsedInDir(getPublicLocalDir());
	}

	/**
	 * @param revisionNumber
	 *            the revision number for the snapshot
	 * @return a file where the serialized data of the snapshot may be stored in
	 */
	public File getSnapshotFile(long revisionNumber) {
		return getShadowFile(FILENAME_PREFIX_REV + revisionNumber + FILENAME_EXTENSION_SNAPSHOT);
	}

	/**
	 * @return all *.snapshot- files for this dirStore-file
	 */
	public File[] getSnapshotFiles() {
		return getShadowLocalDir().listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				String name = f.getName();
				return f.isFile() && name.endsWith(FILENAME_EXTENSION_SNAPSHOT);
			}
		});
	}

	/**
	 * @return shadow file to store revision to time mapping
	 */
	@Deprecated
	File getTimestampsFile() {
		return new File(this.shadowRootDir, getDirNameForFileSystem()
				+ "/revisions-and-time.properties");
	}

	public boolean isLockedOnThisOS() {
		LockHolder lh = LockHolder.getOrCreateLockHolder(getPublicLocalDir(), false);
		return lh != null && lh.isLocked();
	}

	/**
	 * @return true if we have write permission
	 */
	public boolean isWriteMode() {
		return this.writeMode;
	}

	/**
	 * Lock this dir, unless it is already locked by this process.
	 * 
	 * @return true when the lock is held in this process. False if the lock could
	 *         not be acquired.
	 */
	private boolean lock() {
		ensureWriteMode();
		LockHolder lh = LockHolder.getOrCreateLockHolder(getPublicLocalDir(), true);
		// A lock already held in this process is reused, so opening twice in one process does not
		// fail.
		if (lh.isLocked()) {
			return true;
		}
		// else: not locked
		return lh.lock();
	}

	private InputStream openCacheFileInputStream(String localName, String cacheName) {
		File f = toCacheFile(getShadowLocalDir(), localName, cacheName);
		if (!f.exists()) {
			return null;
		}
		try {
			return new FileInputStream(f);
		} catch (FileNotFoundException e) {
			// Only reached if the file vanishes between the exists check and opening it.
			throw new RuntimeException("File got deleted milliseconds ago.", e);
		}
	}

	private OutputStream openCacheFileOutputStream(String localName, String cacheName) {
		ensureWriteMode();
		File f = toCacheFile(getShadowLocalDir(), localName, cacheName);
		// The shadow subdirectory may not exist yet, so it is created before the stream is opened.
		f.getParentFile().mkdirs();
		try {
			return new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Could not create cache file", e);
		}
	}

	public InputStream openInputStream(String cacheName) {
		return openCacheFileInputStream(getDirNameForFileSystem(), cacheName);
	}

	public OutputStream openOutputStream(String cacheName) {
		ensureWriteMode();
		return openCacheFileOutputStream(getDirNameForFileSystem(), cacheName);
	}

	public ProjectProperties readProjectProperties() throws IOException {
		File f = getProjectPropertiesFile();
		return ProjectProperties.readFrom(f);
	}

	@Override
	public String toString() {
		return "DirStore on '" + getDirNameForFileSystem() + "'";
	}

	/**
	 * Unlock this localName
	 */
	private void unlock() {
		ensureWriteMode();
		LockHolder lh = LockHolder.getOrCreateLockHolder(getPublicLocalDir(), false);
		if (lh != null) {
			lh.unlock();
		}
	}

	public void writeProjectProperties(ProjectProperties projectProperties) throws IOException {
		ensureWriteMode();
		File f = getProjectPropertiesFile();
		projectProperties.writeTo(f);
	}

	/**
	 * Create a temporary file in the shadow directory.
	 */
	@Override
	public File createTempFile(String localName) {
		// The file is only named in the shadow directory; it is not created on disk.
		return getShadowFile(localName);
	}
}
