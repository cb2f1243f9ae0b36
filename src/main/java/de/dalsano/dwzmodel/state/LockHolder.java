package de.dalsano.dwzmodel.state;

import com.valtevex.common.server.util.ArrayUtils;

import de.dalsano.files.ReadersAndWriters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.xydra.conf.IConfig;
import org.xydra.conf.impl.ConfigFiles;
import org.xydra.conf.impl.MemoryConfig;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A container for a filesystem-based lock tied to a sentinel file which
 * indicates if a certain dir (if a directory is locked) or certain file (if a
 * file is locked) is currently in use by some DWZ instance.
 */
public class LockHolder {

	private static final Logger log = LoggerFactory.getLogger(LockHolder.class);

	/**
	 * {@link LockHolder} is highly bound to its function of managing exactly one
	 * lock on one dir, so we need one {@link LockHolder} object per
	 * dir/{@link File} which needs to be locked.
	 **/
	private static final Map<File, LockHolder> map = new HashMap<>();

	/** Handle to the Java lock */
	private FileChannel fileChannel;

	private final File fileOrDir;

	private FileLock javaFileLock;

	/** Main handle to the sentinel file */
	private RandomAccessFile raf;

	public static final String FILENAME_DIR_LOCK = "dir.lock";

	/**
	 * The lookup and the insert are done under one lock on the map, so concurrent callers for the
	 * same File get the same holder; with create false a missing entry yields null.
	 */
	public static LockHolder getOrCreateLockHolder(File f, boolean create) {
		synchronized (map) {
			LockHolder lockHolder = map.get(f);
			if (lockHolder == null && create) {
				lockHolder = new LockHolder(f);
				map.put(f, lockHolder);
			}
			return lockHolder;
		}
	}

	/**
	 * @param lockMarkerFile
	 * @return true if the provided lock marker file was created by another DWZ
	 *         installation, false otherwise
	 */
	private static boolean isRemoteLockFile(File lockMarkerFile) {
		// A missing or empty marker file never blocks locking; neither does an unreadable one,
		// since an IOException also returns false.
		if (!lockMarkerFile.exists()) {
			return false;
		}
		try {
			if (lockMarkerFile.length() == 0) {
				/* an empty marker file is not treated as a remote lock */
				return false;
			}

			/* get local identifiers */
			IConfig conf = Env.get().conf();
			String localUuid = conf.getString("id-uuid");
			String[] localMacAdresses = conf.tryToGetAs("id-macAdresses", String[].class);
			String localUserName = conf.tryToGetAs("id-userName", String.class);
			String localHostname = conf.tryToGetAs("id-hostName", String.class);

			IConfig lockConf = new MemoryConfig();
			ConfigFiles.read(lockMarkerFile, lockConf);

			String remoteUuid = lockConf.tryToGetAs("id-uuid", String.class);
			String[] remoteMacAdresses = lockConf.tryToGetAs("id-macAdresses", String[].class);
			String remoteUserName = lockConf.tryToGetAs("id-userName", String.class);
			String remoteHostname = lockConf.tryToGetAs("id-hostName", String.class);

			// A marker without a uuid is treated as local, so it is overwritten on the next lock.
			if (remoteUuid == null) {
				log.info("Found an old lock file (DWZ < v1.5.4). Upgrading format. Assuming file is not remotely locked.");
				return false;
			}

			if (localUuid.equals(remoteUuid)) {
				return false;
			}

			// Any one match counts as local: the same uuid, the same user and host, or the same
			// set of MAC addresses.
			if (localUserName.equals(remoteUserName)
					&& localHostname.equals(remoteHostname)) {
				return false;
			}

			if (ArrayUtils.equalSet(localMacAdresses, remoteMacAdresses)) {
				return false;
			}

			// Reached only when no identifier matches.
			log.debug("Lock file was created on machine '" + remoteUuid + "' -- or you deleted your config file");
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private LockHolder(File fileOrDir) {
		this.fileOrDir = fileOrDir;
	}

	/**
	 * Writes this instance's identifiers so that other instances can tell a remote lock from their
	 * own by reading them back.
	 */
	private void createLockMarkerFile() {
		File lockMarkerFile = getLockMarkerFile();

		try {
			// Returns false if the file already exists, which is harmless because the write below
			// overwrites its content.
			lockMarkerFile.createNewFile();
			IConfig lockConf = new MemoryConfig();
			IConfig conf = Env.get().conf();

			lockConf.set("id-uuid", conf.getString("id-uuid"));
			lockConf.set("id-hostName", conf.getString("id-hostName"));
			lockConf.set("id-macAdresses", conf.getString("id-macAdresses"));
			lockConf.set("id-userName", conf.getString("id-userName"));

			ConfigFiles.write(lockConf, lockMarkerFile);

			/* we trust that the jVM will get around to delete the file in time */
			lockMarkerFile.deleteOnExit();
		} catch (IOException e) {
			log.trace("Failed to create local lock file", e);
		}
	}

	/**
	 * Returns null when the marker cannot be read; callers must check for it.
	 */
	public Map<String, String> getLockProperties() {
		File f = getLockMarkerFile();
		try {
			Properties props = new Properties();
			try (Reader r = ReadersAndWriters.getUtf8Reader(f)) {
				props.load(r);
			}
			Map<String, String> map = new HashMap<>();
			for (Map.Entry<Object, Object> e : props.entrySet()) {
				map.put(e.getKey().toString(), e.getValue().toString());
			}
			return map;
		} catch (IOException e) {
			log.warn("Could not read lock properties from " + f.getAbsolutePath(), e);
			return null;
		}
	}

	public static File getDirLockFile(File dir) {
		return new File(dir, FILENAME_DIR_LOCK);
	}

	/**
	 * Gets the File used as a sentinel object to coordinate between different
	 * DWZ instances. If fileOrDir is a file, adds ".lock"; if fileOrDir is a
	 * directory, adds "dir.lock" instead.
	 *
	 * @return the File used as a sentinel object to coordinate between different
	 *         DWZ instances
	 */
	public File getLockMarkerFile() {
		File lockMarkerFile = null;
		// The choice depends on the path as it is now: a path that does not exist yet counts as a
		// file and gets the ".lock" suffix.
		if (fileOrDir.isDirectory()) {
			lockMarkerFile = getDirLockFile(fileOrDir);
		} else {
			lockMarkerFile = new File(fileOrDir + ".lock");
		}
		return lockMarkerFile;
	}

	/**
	 * @return true if this lock holder has set a lock which is not yet released.
	 *         Uses actual java locking to give a live answer, not a cached
	 *         answer.
	 */
	public synchronized boolean isLocked() {
		return javaFileLock != null && javaFileLock.isValid();
	}

	/**
	 * @return true if dir/file was locked for (or was already locked by)
	 *         <code>this</code>, false if dir/file was locked by somebody else
	 */
	public synchronized boolean lock() {
		File lockMarkerFile = getLockMarkerFile();

		if (isLocked()) {
			return true;
		}

		try {

			raf = new RandomAccessFile(lockMarkerFile, "rw");
			fileChannel = raf.getChannel();
			try {
				/* attempt a lock */
				javaFileLock = fileChannel.lock();
				boolean isValidLock = javaFileLock.isValid();

				if (isValidLock) {
					/* we got a lock, but is the local or remote lock? */
					if (isRemoteLockFile(lockMarkerFile)) {
						/* release the lock and report fail */
						unlock();
						return false;
					}

					/* we can create a marker file to indicate that we locked it */
					createLockMarkerFile();
					return true;
				}
			} catch (IOException e) {
				log.trace("Failed to obtain java file lock", e);
			}

			/* in all other cases, release the lock and report fail */
			unlock();
			return false;

		} catch (FileNotFoundException e) {
			log.trace("Failed to access lock marker file", e);
			unlock();
			return false;
		}
	}

	/**
	 * Returns false only when the marker belongs to a remote instance, and then the file is kept.
	 */
	public synchronized boolean cleanUp() {
		File lockMarkerFile = getLockMarkerFile();

		if (lockMarkerFile.exists()) {
			/* we have a file, but is it a local or a remote lock? */
			if (isRemoteLockFile(lockMarkerFile)) {
				/* report fail */
				return false;
			}

			/* delete the local lock marker file (ignore errors) */
			try {
				Files.delete(getLockMarkerFile().toPath());
			} catch (IOException e) {
				log.trace("Failed to delete local lock file", e);
			}
		}

		return true;
	}

	/**
	 * releases this lock on the dir/file.
	 *
	 * @return true if dir/file no longer locked by anybody (even if it wasn't
	 *         locked by <code>this</code> right at the beginning of the
	 *         operation), else false i.e. if something went wrong
	 */
	public synchronized boolean unlock() {
		// Each release step is tried on its own, so a failure in one still lets the later ones
		// run.
		try {
			if (javaFileLock != null)
				javaFileLock.release();
		} catch (IOException e) {
		}
		try {
			if (fileChannel != null)
				fileChannel.close();
		} catch (IOException e) {
		}
		try {
			if (raf != null)
				raf.close();
		} catch (IOException e) {
		}

		/* try to delete our own file, if there is any */
		boolean success = cleanUp();
		// The map is changed here under the map lock, as in getOrCreateLockHolder.
		synchronized (map) {
			map.remove(fileOrDir);
		}
		return success;
	}
}
