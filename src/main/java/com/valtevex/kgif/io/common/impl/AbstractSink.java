/*
 * Base sink whose writer is a UTF-8 OutputStreamWriter over the subclass's output stream, opening
 * that stream on demand.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IStreamSink;

import de.dalsano.texthtml.text.Unicodes;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A stream sink to write to
 * 
 */
public abstract class AbstractSink extends AbstractSourceOrSink implements IStreamSink {

	protected OutputStream out = null;
	protected OutputStreamWriter writer = null;

	@Override
	public Writer openWriter() throws IOException, IllegalStateException {
		// One writer per sink: a second call throws, even after the first writer was closed, as
		// this field is not reset here.
		if (this.writer != null) {
			throw new IllegalStateException("writer was already open");
		}
		if (this.out == null) {
			// Relies on openOutputStream assigning out, since its return value is not used.
			openOutputStream();
		}
		this.writer = new OutputStreamWriter(this.out, Unicodes.UTF8);
		return this.writer;

	}

}
