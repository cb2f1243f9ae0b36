/*
 * Importer base in which a subclass only produces entities: transform opens a writer on the sink,
 * wraps it in a WritingEntityHandler and passes that to transformToEntityHandler.
 * convertToKgif1_1_0 runs transform into a temporary file from the provider and returns a file
 * source over it, so setTempFileProvider must be called before converting.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IRepeatableStreamSource;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.IStreamTransformer;
import com.valtevex.kgif.io.common.ITempFileProvider;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.write.WritingEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public abstract class AbstractImporterToEntityHandler implements IKgifStreamImporter, IStreamTransformer {

    protected ITempFileProvider tempFileProvider;

    public void setTempFileProvider(ITempFileProvider tempFileProvider) {
        this.tempFileProvider = tempFileProvider;
    }

    @Override
    public void transform(IStreamSource source, IStreamSink sink, IoProgressReporter iop) throws IOException {
        // Resources close in reverse order, the entity handler before the writer, so anything the
        // handler still holds reaches the writer before the writer closes.
        try (Writer writer = sink.openWriter()) {
            try (IEntityHandler entityHandler = new WritingEntityHandler(writer)) {
                transformToEntityHandler(source, entityHandler, iop);
            }
        }
    }

    abstract public void transformToEntityHandler(IStreamSource source, IEntityHandler entityHandler, IoProgressReporter iop)
        throws IOException;

    @Override
    public IRepeatableStreamSource convertToKgif1_1_0(IRepeatableStreamSource source, IoProgressReporter iop) throws IOException {
        File tempFile = tempFileProvider.createTempFile("convert");
        FileStreamSink fileSink = new FileStreamSink(tempFile);
        transform(source, fileSink, iop);
        // The sink is closed only after transform returns, so its resources are released before
        // the same file is reopened for reading below.
        fileSink.close();
        FileStreamSource fileSource = new FileStreamSource(tempFile);
        return fileSource;
    }
}
