package com.valtevex.kgif.v1_0_0;

import com.valtevex.kgif.v1_0_0.gen.Header;
import com.valtevex.kgif.v1_0_0.gen.Link;
import com.valtevex.kgif.v1_0_0.gen.Metadata;
import com.valtevex.kgif.v1_0_0.gen.Node;
import com.valtevex.kgif.v1_0_0.read.KgifReadWriteException;

import java.io.IOException;

/**
 * Callback sink for a streamed KGIF 1.0.0 document. Each event gets the parse location as
 * "line:col" text. KGIF 1.0.0 has no properties and no footer.
 */
public interface IEntityHandler extends AutoCloseable {

	/**
	 * This narrows AutoCloseable's Exception to these two types, so try-with-resources callers
	 * handle only them.
	 */
	@Override
	void close() throws IOException, KgifReadWriteException;

	void onDocumentEnd(String parseLocation) throws IOException, KgifReadWriteException;

	void onDocumentStart(String parseLocation) throws IOException, KgifReadWriteException;

	void onGraphEnd(String parseLocation) throws IOException, KgifReadWriteException;

	void onGraphStart(String parseLocation, Metadata metadata) throws IOException, KgifReadWriteException;

	void onHeader(String parseLocation, Header header) throws IOException, KgifReadWriteException;

	void onLink(String parseLocation, Link link) throws IOException, KgifReadWriteException;

	void onNode(String parseLocation, Node node) throws IOException, KgifReadWriteException;

}
