package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IExportConf;
import com.valtevex.kgif.io.common.IKgifExporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;
import java.io.Writer;

/**
 * Base for exporters: setSink opens the writer, and close releases both sink and writer.
 */
public abstract class AbstractExporter implements IKgifExporter {

    protected IExportConf exportConf;
    protected IoProgressReporter iop;
    protected IStreamSink sink;
    protected Writer w;

    @Override
    public void close() throws IOException, KgifReadWriteException {
        // The writer is closed before its sink, so data still buffered in the writer reaches the
        // sink; calling close before setSink throws NullPointerException.
        w.close();
        sink.close();
        w=null;
        sink = null;
    }

    @Override
    public void setExportConf(IExportConf exportConf) {
        this.exportConf = exportConf;
    }

    @Override
	public void setProgressHandler(IoProgressReporter iop) {
        this.iop = iop;
	}

    @Override
    public void setSink(IStreamSink sink) throws IOException {
        this.sink = sink;
        // Opens the writer at once; a sink that already handed out a writer throws
        // IllegalStateException.
        this.w = sink.openWriter();
    }

}
