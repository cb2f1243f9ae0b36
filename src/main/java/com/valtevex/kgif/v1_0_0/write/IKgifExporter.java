package com.valtevex.kgif.v1_0_0.write;

import com.valtevex.kgif.v1_0_0.IEntityHandler;
import com.valtevex.kgif.v1_0_0.IKgifImporterExporter;
import com.valtevex.kgif.v1_0_0.ioutils.IExportConf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link IKgifExporter} writes KGIF entities to an output stream, configured
 * through an export configuration.
 */
public interface IKgifExporter extends IKgifImporterExporter, IEntityHandler {

	/**
	 * Set output to this stream.
	 * 
	 * @param out
	 * @throws IOException
	 */
	void setOutputStream(OutputStream out) throws IOException;

	/**
	 * @param conf
	 *            the export configuration
	 */
	void setExportConf(IExportConf conf);
}
