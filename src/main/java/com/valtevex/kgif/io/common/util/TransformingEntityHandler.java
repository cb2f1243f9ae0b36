package com.valtevex.kgif.io.common.util;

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

/**
 * Passes each callback unchanged to the base handler, close included. Subclasses override single
 * callbacks to change entities and call super to send them on, so every event still reaches the
 * base. The base must be set by the constructor or by setBase before the first callback; with a
 * null base each forwarding call throws a NullPointerException.
 */
public class TransformingEntityHandler implements IEntityHandler {

	/**
	 * Being protected, subclasses can call the base directly as well as through super.
	 */
	protected IEntityHandler base;

	public TransformingEntityHandler(IEntityHandler base) {
		setBase(base);
	}

	/**
	 * Leaves base null; KgifTool.transform fills it in with setBase before reading.
	 */
	public TransformingEntityHandler() {

	}

	public void setBase(IEntityHandler base) {
		this.base = base;
	}

	@Override
	public void close() throws IOException, KgifReadWriteException {
		// Closing this handler closes the base too, so closing the head of a chain closes each
		// handler down to the last.
		base.close();
	}

	@Override
	public void onDocumentEnd(IIoContext ioContext) throws IOException, KgifReadWriteException {
		base.onDocumentEnd(ioContext);
	}

	@Override
	public void onDocumentStart(IIoContext ioContext) throws IOException, KgifReadWriteException {
		base.onDocumentStart(ioContext);
	}

	@Override
	public void onGraphEnd(IIoContext ioContext) throws IOException, KgifReadWriteException {
		base.onGraphEnd(ioContext);
	}

	@Override
	public void onGraphStart(IIoContext ioContext, Metadata metadata) throws IOException, KgifReadWriteException {
		base.onGraphStart(ioContext, metadata);
	}

	@Override
	public void onHeader(IIoContext ioContext, Header header) throws IOException, KgifReadWriteException {
		base.onHeader(ioContext, header);
	}

	@Override
	public void onFooter(IIoContext ioContext, Footer footer) throws IOException, KgifReadWriteException {
		base.onFooter(ioContext, footer);
	}

	@Override
	public void onLink(IIoContext ioContext, Link link) throws IOException, KgifReadWriteException {
		base.onLink(ioContext, link);
	}

	@Override
	public void onNode(IIoContext ioContext, Node node) throws IOException, KgifReadWriteException {
		base.onNode(ioContext, node);
	}

	@Override
	public void onProperty(IIoContext ioContext, Property property) throws IOException, KgifReadWriteException {
		base.onProperty(ioContext, property);
	}

}
