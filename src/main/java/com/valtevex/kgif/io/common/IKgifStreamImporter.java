package com.valtevex.kgif.io.common;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;

import org.xydra.base.IHasLabel;

/**
 * A FormatHandler converts from a {@link FileFormat} to KGIF V 1.1.0, in
 * streaming mode.
 * 
 */
public interface IKgifStreamImporter extends IKgifImporterExporter, IHasLabel {

    /**
     * Label is used to present the importer to users.
     */
    @Override
    String getLabel();

    /**
     * convert using special import methods
     *
     * @return a new repeatable source to read from
     */
    IRepeatableStreamSource convertToKgif1_1_0(IRepeatableStreamSource source, IoProgressReporter iop) throws IOException;
}
