package de.dalsano.files;

import java.io.File;
import java.io.FileFilter;

/**
 * For a given folder, this thread watches all (relevant) files in that folder,
 * and if they change, the provided Command is triggered.
 *
 * A change can be a created or deleted file, and also file changes (mtime).
 *
 *
 */
public class FileChangeWatcher extends Thread {

	/**
	 * Latest known change time; 0 until the first scan, which is not reported
	 * as a change.
	 */
	private long latestChange = 0;
	private final File srcDir;
	private final FileFilter suffixFilter;
	private final Runnable runWhenChangesDetected;
	/**
	 * Read by the watcher thread but written from other threads without volatile or locking, so a
	 * stop request may not be seen promptly.
	 */
	private boolean shouldStop = false;

	public void stopWatching() {
		this.shouldStop = true;
	}

	private static FileFilter toSuffixFileFilter(final String suffix) {
		return new FileFilter() {
			@Override
			public boolean accept(final File pathname) {
				// A null suffix accepts every file; matching is on the whole path string, so a
				// suffix of ".java" also matches "Foo.java" only at the very end.
				return suffix == null || pathname.toString().endsWith(suffix);
			}
		};
	}

	public FileChangeWatcher(final String dirToWatch, final String suffix, final Runnable runWhenChangesDetected) {
		this(new File(dirToWatch), toSuffixFileFilter(suffix), runWhenChangesDetected);
	}

	public FileChangeWatcher(final File dirToWatch, final FileFilter suffixFilter, final Runnable runWhenChangesDetected) {
		this.suffixFilter = suffixFilter;
		this.srcDir = dirToWatch;
		assert this.srcDir.exists() : "not found " + this.srcDir.getAbsolutePath();
		assert this.srcDir.isDirectory();
		this.runWhenChangesDetected = runWhenChangesDetected;
	}

	@Override
	public void run() {
		boolean running = true;
		while(running && !this.shouldStop) {
			try {
				if(thingsChanged()) {
					this.runWhenChangesDetected.run();
				}
				// Polls every 500 ms; an interrupt during the sleep ends the loop just like
				// stopWatching().
				Thread.sleep(500);
			} catch(final InterruptedException e) {
				running = false;
			}
		}
	}

	public static FileChangeWatcher startWatching(final String dirToWatch, final String suffix, final Runnable r) {
		final FileChangeWatcher watcher = new FileChangeWatcher(dirToWatch, suffix, r);
		watcher.start();
		return watcher;
	}

	public static FileChangeWatcher startWatching(final File dirToWatch, final FileFilter suffixFilter, final Runnable r) {
		final FileChangeWatcher watcher = new FileChangeWatcher(dirToWatch, suffixFilter, r);
		watcher.start();
		return watcher;
	}

	protected boolean thingsChanged() {
		assert this.srcDir != null;
		final long maxAge = dirChangesSince(this.srcDir, this.suffixFilter, 0);
		// Only a newer maximum counts as a change, so deleting a file that was not the newest one
		// goes unnoticed.
		if(maxAge > this.latestChange) {
			// The first successful scan only records the baseline; with latestChange still 0 it
			// returns false.
			final boolean realChanges = this.latestChange > 0;
			this.latestChange = maxAge;
			return realChanges;
		} else {
			return false;
		}
	}

	/**
	 * @param file
	 * @param max
	 * @return more recent file change time
	 */
	public static long changesSince(final File file, final long max) {
		return Math.max(max, file.lastModified());
	}

	public static long dirChangesSince(final File file, final String suffix, final long max) {
		return dirChangesSince(file, toSuffixFileFilter(suffix), max);
	}

	/**
	 * Returns the largest lastModified over dir, its matching files and all subdirectories, never
	 * less than max. Example: max 0, dir 100, file 250, subdir file 300 gives 300.
	 */
	public static long dirChangesSince(final File dir, final FileFilter suffixFilter, final long max) {
		assert dir != null;
		long m = max;
		// our own latest change
		m = changesSince(dir, m);
		// the latest change in files with given suffix in our folder
		File[] files = dir.listFiles(suffixFilter);
		// listFiles returns null when dir is not a readable directory; such a folder contributes
		// only its own time.
		if(files != null) {
			for(final File f : files) {
				m = changesSince(f, m);
			}
		}
		// check all deeper folders
		files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(final File f) {
				return f.isDirectory();
			}
		});
		if(files != null) {
			for(final File f : files) {
				m = dirChangesSince(f, suffixFilter, m);
			}
		}
		return m;
	}
}
