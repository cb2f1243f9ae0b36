/*
 * Exporter that also receives entities as an entity handler and is configured with a progress
 * reporter, an output sink and an export filter.
 */
package com.valtevex.kgif.io.common;

import com.valtevex.kgif.v1_1_0.IEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;

public interface IKgifExporter extends IKgifImporterExporter, IEntityHandler {

    void setProgressHandler(IoProgressReporter iop);

    void setSink(IStreamSink sink) throws IOException;

    void setExportConf(IExportConf exportConf);
    
}
