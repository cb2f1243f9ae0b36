/*
 * Registers KGIF 1.1.0 as an importable format whose conversion step is a pass-through.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IRepeatableStreamSource;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;

/**
 * A converter for files in KGIF 1.1.0 format.
 *
 */
public class Kgif1_1_0_Importer extends AbstractKgifImporter implements IKgifStreamImporter {

	@Override
	public FileFormat getFileFormat() {
		return FileFormats.KGIF_1_1_0;
	}

	@Override
	public String getLabel() {
		return "KGIF 1.1.0 Import";
	}

	/**
	 * Returns the same source object and reads nothing, so the caller keeps ownership of it and it
	 * can still be read from the start.
	 */
	@Override
	public IRepeatableStreamSource convertToKgif1_1_0(IRepeatableStreamSource source, IoProgressReporter iop)
			throws IOException {
		// source is already KGIF 1.1.0, nothing to convert
		return source;
	}


}
