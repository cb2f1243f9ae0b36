/*
 * Exports KGIF 1.1.0 by forwarding every document, graph and entity event unchanged to a
 * WritingEntityHandler. That handler is only built in setSink, so setSink must be called before
 * any event or close, or weh is still null. Events therefore go straight to the writer in the
 * order the caller sends them, with no buffering or checks here.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.common.IKgifExporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.v1_1_0.gen.Footer;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;
import com.valtevex.kgif.v1_1_0.write.WritingEntityHandler;

import java.io.IOException;

/**
 * A KGIF exporter
 *
 */
public class KgifExporter extends AbstractExporter implements IKgifExporter {

	/**
	 * Created anew on each setSink call, so a later call replaces the handler and output goes to
	 * the newest sink.
	 */
	private WritingEntityHandler weh;

	@Override
	public void close() throws IOException {
		// Closing is left entirely to the writing handler.
		weh.close();
	}

	@Override
	public FileFormat getFileFormat() {
		return FileFormats.KGIF_1_1_0;
	}

	@Override
	public void onDocumentEnd(IIoContext ioContext) throws IOException, KgifReadWriteException {
		weh.onDocumentEnd(ioContext);
	}

	@Override
	public void onDocumentStart(IIoContext ioContext) throws IOException {
		weh.onDocumentStart(ioContext);
	}

	@Override
	public void onFooter(IIoContext ioContext, Footer footer) throws IOException {
		weh.onFooter(ioContext, footer);
	}

	@Override
	public void onGraphEnd(IIoContext ioContext) throws IOException {
		weh.onGraphEnd(ioContext);
	}

	@Override
	public void onGraphStart(IIoContext ioContext, Metadata metadata) throws IOException {
		weh.onGraphStart(ioContext, metadata);
	}

	@Override
	public void onHeader(IIoContext ioContext, Header header) throws IOException {
		weh.onHeader(ioContext, header);
	}

	@Override
	public void onLink(IIoContext ioContext, Link link) throws IOException {
		weh.onLink(ioContext, link);
	}

	@Override
	public void onNode(IIoContext ioContext, Node node) throws IOException {
		weh.onNode(ioContext, node);
	}

	@Override
	public void onProperty(IIoContext ioContext, Property property) throws IOException {
		weh.onProperty(ioContext, property);
	}

	@Override
	public void setSink(IStreamSink sink) throws IOException {
		super.setSink(sink);
		// super.setSink runs first, then the handler is built on w.
		this.weh = new WritingEntityHandler(w);
	}

}
