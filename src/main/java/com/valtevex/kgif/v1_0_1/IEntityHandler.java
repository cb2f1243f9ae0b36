/*
 * Receives a streamed KGIF 1.0.1 document as callbacks, each passed the IIoContext of the running
 * read. Start and end calls for the document and the graph surround per-entity calls for the
 * header, nodes, links and properties. Every callback may throw IOException or
 * KgifReadWriteException. The interface extends AutoCloseable, so a handler can sit in
 * try-with-resources.
 */
package com.valtevex.kgif.v1_0_1;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.v1_0_1.gen.Header;
import com.valtevex.kgif.v1_0_1.gen.Link;
import com.valtevex.kgif.v1_0_1.gen.Metadata;
import com.valtevex.kgif.v1_0_1.gen.Node;
import com.valtevex.kgif.v1_0_1.gen.Property;
import com.valtevex.kgif.v1_0_1.read.KgifReadWriteException;

import java.io.IOException;

/**
 * Callback sink for a streamed KGIF 1.0.1 document (also used for 1.0.0 files). Unlike 1.1.0 it
 * has no footer.
 */
public interface IEntityHandler extends AutoCloseable {

	/**
	 * Overriding close narrows AutoCloseable's throws Exception to these two types, so
	 * try-with-resources callers handle only them.
	 */
	@Override
	void close() throws IOException, KgifReadWriteException;

	void onDocumentEnd(IIoContext ioContext) throws IOException, KgifReadWriteException;

	void onDocumentStart(IIoContext ioContext) throws IOException, KgifReadWriteException;

	void onGraphEnd(IIoContext ioContext) throws IOException, KgifReadWriteException;

	/**
	 * Graph-level metadata is delivered with the graph start event and has no callback of its own.
	 */
	void onGraphStart(IIoContext ioContext, Metadata graphMetaData) throws IOException, KgifReadWriteException;

	void onHeader(IIoContext ioContext, Header header) throws IOException, KgifReadWriteException;

	void onLink(IIoContext ioContext, Link link) throws IOException, KgifReadWriteException;

	void onNode(IIoContext ioContext, Node node) throws IOException, KgifReadWriteException;

	/**
	 * Property callbacks cover the property elements that 1.0.1 graphs add beside nodes and links.
	 */
	void onProperty(IIoContext ioContext, Property property) throws IOException, KgifReadWriteException;

}
