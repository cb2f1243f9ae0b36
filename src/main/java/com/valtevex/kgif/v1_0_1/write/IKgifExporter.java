/*
 * Declares an exporter that is both a streaming entity handler and an importer/exporter. It is
 * configured through a target output stream, whose setter may throw IOException, and an export
 * configuration.
 */
package com.valtevex.kgif.v1_0_1.write;

import com.valtevex.kgif.v1_0_1.IEntityHandler;
import com.valtevex.kgif.v1_0_1.IKgifImporterExporter;
import com.valtevex.kgif.v1_0_1.ioutils.IExportConf;

import java.io.IOException;
import java.io.OutputStream;

public interface IKgifExporter extends IKgifImporterExporter, IEntityHandler {

  void setOutputStream(OutputStream outputStream) throws IOException;

  void setExportConf(IExportConf exportConf);

}
