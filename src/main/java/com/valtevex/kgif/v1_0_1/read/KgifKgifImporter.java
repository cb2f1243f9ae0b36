/*
 * Adapts the importer interface to a streaming reader. The setters only store the entity handler,
 * progress reporter and source name. Each read call builds a new KgifReader over the given Reader,
 * passes those stored settings to it, runs it and then closes it.
 */
package com.valtevex.kgif.v1_0_1.read;

import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.IFileFormat;
import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.v1_0_1.IEntityHandler;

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
		// This is checked only when assertions are enabled. The handler must be set beforehand
		// because the reader passes every parsed entity to it.
		assert entityHandler != null;
		// Try-with-resources closes the KgifReader even when reading throws, and that close also
		// closes the entity handler and the passed Reader.
		try (final KgifReader kr = new KgifReader(r, entityHandler)) {
			kr.setSourceName(sourceName);
			kr.setProgressHandler(progress);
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
