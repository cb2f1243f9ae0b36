/*
 * Importer that converts by running its own transform from the source into a temporary file from
 * the provider and returning a file source over that file. The provider must be set before
 * convertToKgif1_1_0 is called.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IRepeatableStreamSource;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamTransformer;
import com.valtevex.kgif.io.common.ITempFileProvider;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.File;
import java.io.IOException;

public abstract class AbstractTransformingKgifImporter extends AbstractKgifImporter implements IKgifStreamImporter, IStreamTransformer {

	protected ITempFileProvider tempFileProvider;

	public void setTempFileProvider(ITempFileProvider tempFileProvider) {
		this.tempFileProvider = tempFileProvider;
	}

	@Override
	public IRepeatableStreamSource convertToKgif1_1_0(IRepeatableStreamSource source, IoProgressReporter iop) throws IOException {
		File tempFile = tempFileProvider.createTempFile("import");
		IStreamSink tempSink = new FileStreamSink(tempFile) ;
		// transform has to finish writing the file before it is opened as a source on the next
		// line.
		transform(source, tempSink, iop);
		FileStreamSource kgifSource = new FileStreamSource(tempFile);
		return kgifSource;
	}

}
