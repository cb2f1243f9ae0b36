package de.dalsano.files.impl.serviceloader;

import java.io.InputStream;

import de.dalsano.files.type.IFileAndFolderTypeHandlerProvider;
import de.dalsano.files.type.IFileTypeHandler;

/**
 * Fallback for every extension: knows no metadata header, so a file is all body. Any more specific
 * handler wins over it.
 */
public class DefaultFileAndFolderMetaDataProvider implements IFileAndFolderTypeHandlerProvider, IFileTypeHandler {
	
	@Override
	public IFileTypeHandler getFileTypeHandlerByExtension(final String ext) {
		// Answers every extension and never returns null, so lookups always find at least this
		// handler.
		return this;
	}
	
	@Override
	public double getPrecision() {
		// The lowest possible precision, so any other handler for the same extension wins.
		return Double.NEGATIVE_INFINITY;
	}
	
	@Override
	public long getMetadataHeaderByteLength(final InputStream in) {
		// Reads nothing from the stream; zero means the whole file is body.
		return 0;
	}
}
