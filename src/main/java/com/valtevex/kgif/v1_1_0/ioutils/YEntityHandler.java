/*
 * Fans every entity-handler callback out to exactly two handlers, always calling first and then
 * second with the same arguments. Each handler sees the events in the same order as the caller
 * sends them. An exception from first propagates at once, so second is not called for that event;
 * this also applies to close().
 */
package com.valtevex.kgif.v1_1_0.ioutils;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Footer;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;

import java.io.IOException;

public class YEntityHandler implements IEntityHandler {
	/**
	 * Both fields must be non-null before any callback arrives; they are not final and can be
	 * reassigned from within the package.
	 */
	IEntityHandler first;
	IEntityHandler second;

	/**
	 * No null check here, so a null handler fails only on the first callback.
	 */
	public YEntityHandler(IEntityHandler first, IEntityHandler second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public void close() throws IOException {
		first.close();
		second.close();
	}

	@Override
	public void onDocumentEnd(IIoContext ioContext) throws IOException {
		first.onDocumentEnd(ioContext);
		second.onDocumentEnd(ioContext);
	}

	@Override
	public void onDocumentStart(IIoContext ioContext) throws IOException {
		first.onDocumentStart(ioContext);
		second.onDocumentStart(ioContext);
	}

	@Override
	public void onGraphEnd(IIoContext ioContext) throws IOException {
		first.onGraphEnd(ioContext);
		second.onGraphEnd(ioContext);
	}

	@Override
	public void onGraphStart(IIoContext ioContext, Metadata metadata) throws IOException {
		first.onGraphStart(ioContext, metadata);
		second.onGraphStart(ioContext, metadata);
	}

	@Override
	public void onHeader(IIoContext ioContext, Header header) throws IOException {
		first.onHeader(ioContext, header);
		second.onHeader(ioContext, header);
	}

	@Override
	public void onLink(IIoContext ioContext, Link link) throws IOException {
		first.onLink(ioContext, link);
		second.onLink(ioContext, link);
	}

	@Override
	public void onNode(IIoContext ioContext, Node node) throws IOException {
		first.onNode(ioContext, node);
		second.onNode(ioContext, node);
	}

	@Override
	public void onProperty(IIoContext ioContext, Property property) throws IOException, KgifReadWriteException {
		first.onProperty(ioContext, property);
		second.onProperty(ioContext, property);
	}

	@Override
	public void onFooter(IIoContext ioContext, Footer footer) throws IOException, KgifReadWriteException {
		first.onFooter(ioContext, footer);
		second.onFooter(ioContext, footer);
	}

}
