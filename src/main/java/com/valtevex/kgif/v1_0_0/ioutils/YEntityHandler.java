/*
 * Fans out every parse event to two handlers, so one read can feed two consumers at once. Each
 * callback calls first, then second, with the same arguments and the same entity objects, so a
 * change first makes to a node or link is visible to second. If first throws, second is not called
 * for that event. Likewise, close leaves second open when first fails to close.
 */
package com.valtevex.kgif.v1_0_0.ioutils;

import com.valtevex.kgif.v1_0_0.IEntityHandler;
import com.valtevex.kgif.v1_0_0.gen.Header;
import com.valtevex.kgif.v1_0_0.gen.Link;
import com.valtevex.kgif.v1_0_0.gen.Metadata;
import com.valtevex.kgif.v1_0_0.gen.Node;

import java.io.IOException;

public class YEntityHandler implements IEntityHandler {

	/**
	 * Order matters: first receives each event before second.
	 */
	IEntityHandler first;
	IEntityHandler second;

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
	public void onDocumentEnd(String parseLocation) throws IOException {
		first.onDocumentEnd(parseLocation);
		second.onDocumentEnd(parseLocation);
	}

	@Override
	public void onDocumentStart(String parseLocation) throws IOException {
		first.onDocumentStart(parseLocation);
		second.onDocumentStart(parseLocation);
	}

	@Override
	public void onGraphEnd(String parseLocation) throws IOException {
		first.onGraphEnd(parseLocation);
		second.onGraphEnd(parseLocation);
	}

	@Override
	public void onGraphStart(String parseLocation, Metadata metadata) throws IOException {
		first.onGraphStart(parseLocation, metadata);
		second.onGraphStart(parseLocation, metadata);
	}

	@Override
	public void onHeader(String parseLocation, Header header) throws IOException {
		first.onHeader(parseLocation, header);
		second.onHeader(parseLocation, header);
	}

	@Override
	public void onLink(String parseLocation, Link link) throws IOException {
		first.onLink(parseLocation, link);
		second.onLink(parseLocation, link);
	}

	@Override
	public void onNode(String parseLocation, Node node) throws IOException {
		first.onNode(parseLocation, node);
		second.onNode(parseLocation, node);
	}

}
