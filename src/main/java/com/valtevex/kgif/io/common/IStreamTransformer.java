package com.valtevex.kgif.io.common;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;

import org.xydra.base.IHasLabel;

/**
 * A transformer does the reading from a source into a sink. In contrast to
 * {@link IKgifStreamImporter}, a sink could contain multiple different pieces
 * of data, such as multiple mime attachments.
 */
public interface IStreamTransformer extends IHasLabel {

    @Override
    String getLabel();

    /**
     * Reads the whole source into the sink; the caller still owns and closes both.
     */
    void transform(IStreamSource source, IStreamSink sink, IoProgressReporter iop) throws IOException;
}
