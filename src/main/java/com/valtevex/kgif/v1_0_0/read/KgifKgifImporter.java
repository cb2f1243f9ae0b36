/*
 * Reads KGIF input by handing it to a fresh KgifReader on every read call. That reader is
 * configured with the source name, progress reporter and entity handler stored by the setters. The
 * setters only store values, so they must be called before read. The entity handler is required;
 * the other two may stay null.
 */
package com.valtevex.kgif.v1_0_0.read;

import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.IFileFormat;
import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.v1_0_0.IEntityHandler;

import java.io.IOException;
import java.io.Reader;

public class KgifKgifImporter implements IKgifImporter {

	private IStreamProcessProgressReporter progress;
	private IEntityHandler entityHandler;
	private String sourceName;

	@Override
	public IFileFormat getFileFormat() {
		return FileFormats.KGIF_1_1_0;
	}

	@Override
	public void setProgressHandler(IStreamProcessProgressReporter progress) {
		this.progress = progress;
	}

	@Override
	public void read(Reader r) throws IOException {
		assert entityHandler != null;
		// Leaving the try block closes the KgifReader, which also closes the entity handler and
		// the given Reader.
		try (KgifReader kr = new KgifReader(r, entityHandler)) {
			kr.setSourceName(this.sourceName);
			kr.setProgressHandler(this.progress);
			kr.read();
		}
	}

	@Override
	public void setEntityHandler(IEntityHandler entityHandler) {
		this.entityHandler = entityHandler;
	}

	@Override
	public void setSourceName(String sourceFileName) {
		this.sourceName = sourceFileName;
	}
}
