/*
 * Serves a file as a repeatable stream source by opening a fresh FileInputStream on every request.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IRepeatableStreamSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileStreamSource extends AbstractStreamSource implements IRepeatableStreamSource {

	private final File file;

	public FileStreamSource(File file) {
		// These checks run only with assertions enabled; the file must already exist when the
		// source is built.
		assert file.getParentFile().exists() : "directory of " + file.getAbsolutePath() + " not found";
		assert file.getParentFile().isDirectory();
		assert file.exists() : "file not found " + file.getAbsolutePath();
		this.file = file;
	}

	@Override
	public String getSourceName() {
		// A name set in the superclass field wins; otherwise the bare file name without directory
		// is used.
		if (this.sourceName != null) {
			return this.sourceName;
		}
		return this.file.getName();
	}

	@Override
	public InputStream createInputStream() throws IOException {
		try {
			// Each call opens a new stream at the file start, which is what lets isRepeatable
			// return true.
			return new FileInputStream(this.file);
		} catch (FileNotFoundException e) {
			throw new IOException(e);
		}
	}

	@Override
	public long getLastModificationDateUTC() {
		// File.lastModified returns 0 if the file is gone or cannot be read.
		return file.lastModified();
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

}
