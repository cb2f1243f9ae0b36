/*
 * Contract for importers that stream a character source into an entity handler. The handler and
 * source name are set beforehand, then read is called.
 */
package com.valtevex.kgif.v1_0_0.read;

import com.valtevex.kgif.v1_0_0.IEntityHandler;
import com.valtevex.kgif.v1_0_0.IKgifImporterExporter;

import java.io.IOException;
import java.io.Reader;

public interface IKgifImporter extends IKgifImporterExporter {

	String FILE_ATTRIBUTE_SOURCEFORMAT = "sourceFormat";
	String FILE_ATTRIBUTE_SOURCEFILE = "sourceFilename";

	void read(Reader r) throws IOException;

	void setEntityHandler(IEntityHandler entityHandler);

	void setSourceName(String sourceName);
}
