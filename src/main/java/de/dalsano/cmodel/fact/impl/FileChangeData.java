/*
 * Reads change data from a file's attributes on every call rather than storing it: last-modified
 * from the file, creation time and owner through java.nio attributes. Read failures become
 * RuntimeExceptions. The creation source is always this class's name.
 */
package de.dalsano.cmodel.fact.impl;

import de.dalsano.cmodel.fact.IChangeData;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributeView;

public class FileChangeData implements IChangeData, Serializable {

	private final File f;

	public FileChangeData(final File f) {
		this.f = f;
	}

	@Override
	public String getCreationSource() {
		return FileChangeData.class.getCanonicalName();
	}

	/**
	 * File.lastModified gives milliseconds since the epoch, or 0 if the file does not exist or
	 * cannot be read.
	 */
	@Override
	public long getLastModifiedUTC() {
		return this.f.lastModified();
	}

	@Override
	public long getCreationDateUTC() {
		final BasicFileAttributeView b = Files.getFileAttributeView(this.f.toPath(), BasicFileAttributeView.class);
		try {
			return b.readAttributes().creationTime().toMillis();
		} catch (final IOException e) {
			throw new RuntimeException("Error", e);
		}
	}

	@Override
	public String getCreatedBy() {
		try {
			return Files.getOwner(this.f.toPath()).getName();
		} catch (final IOException e) {
			throw new RuntimeException("Error", e);
		}
	}

	@Override
	public String toString() {
		return "file " + this.f.getAbsolutePath() + " modified:" + getLastModifiedUTC();
	}
}
