package com.valtevex.kgif.v1_0_1.read;

import com.valtevex.kgif.v1_0_1.IEntityHandler;
import com.valtevex.kgif.v1_0_1.IKgifImporterExporter;

import java.io.IOException;
import java.io.Reader;

/**
 * Implementations are configured through the setters before read(). The entity handler must be set
 * first, while the source name may stay null.
 */
public interface IKgifImporter extends IKgifImporterExporter {

	public static final String FILE_ATTRIBUTE_SOURCEFILE = "sourceFilename";
	
	public static final String FILE_ATTRIBUTE_SOURCEFORMAT = "sourceFormat";

	/**
	 * Read a Kgif document. Calling read() will call the handler set with {@link #setEntityHandler(IEntityHandler)
	 * } with onGraphEnd() followed by a call to onDocumentEnd() at the end. At the start, it calls onDocumentStart() and
	 * onHeader() with the header found in the Kgif stream.
	 */
	public void read(Reader r) throws IOException;

	/**
	 * @param entityHandler is not null
	 */
	public void setEntityHandler(IEntityHandler entityHandler);
	
	/**
	 * @param sourceFileName can be null
	 */
	public void setSourceName(String sourceFileName);
}
