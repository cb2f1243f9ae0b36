/*
 * Implements every callback with an empty body, giving a handler that accepts a complete event
 * stream and discards it. It fits wherever a non-null IEntityHandler is needed but nothing should
 * happen. Because the class is not final, a subclass can override just the callbacks it cares
 * about.
 */
package com.valtevex.kgif.v1_1_0.read;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Footer;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;

import java.io.IOException;

public class DoNothingEntityHandler implements IEntityHandler {

	@Override
	public void close() throws IOException, KgifReadWriteException {
		// no-op
	}

	@Override
	public void onDocumentEnd(IIoContext ioContext) throws IOException, KgifReadWriteException {
		// no-op
	}

	@Override
	public void onDocumentStart(IIoContext ioContext) throws IOException, KgifReadWriteException {
		// no-op

	}

	@Override
	public void onGraphEnd(IIoContext ioContext) throws IOException, KgifReadWriteException {
		// no-op

	}

	@Override
	public void onGraphStart(IIoContext ioContext, Metadata metadata) throws IOException, KgifReadWriteException {
		// no-op
	}

	@Override
	public void onHeader(IIoContext ioContext, Header header) throws IOException, KgifReadWriteException {
		// no-op

	}

	@Override
	public void onFooter(IIoContext ioContext, Footer footer) throws IOException, KgifReadWriteException {
		// no-op

	}

	/**
	 * Links, nodes and properties are discarded without inspecting them, so null arguments are
	 * accepted too.
	 */
	@Override
	public void onLink(IIoContext ioContext, Link link) throws IOException, KgifReadWriteException {
		// no-op
	}

	@Override
	public void onNode(IIoContext ioContext, Node node) throws IOException, KgifReadWriteException {
		// no-op
	}

	@Override
	public void onProperty(IIoContext ioContext, Property property) throws IOException, KgifReadWriteException {
		// no-op

	}

}
