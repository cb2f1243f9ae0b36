/*
 * Broadcasts each callback to a list of handlers in the order they were added, letting one reader
 * feed any number of consumers. With no delegatees every callback does nothing. An exception from
 * one delegatee ends the loop, so later delegatees miss that event. The list is a plain ArrayList,
 * so adding or removing a delegatee from inside a callback makes the ongoing loop throw
 * ConcurrentModificationException.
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
import java.util.ArrayList;
import java.util.List;

/**
 * Can call many delegatees
 */
public final class DelegatingEntityHandler implements IEntityHandler {

	/**
	 * Duplicates are allowed: a handler added twice receives every event twice.
	 */
	List<IEntityHandler> delegatees = new ArrayList<>();

	public void addDelegatee(IEntityHandler eh) {
		// Adding this handler to its own list would make every callback call itself without end;
		// the assert catches that only when assertions are enabled.
		assert eh != this;
		delegatees.add(eh);
	}

	public void removeDelegatee(IEntityHandler eh) {
		// Removes only the first entry equal to eh; unknown handlers are ignored.
		delegatees.remove(eh);
	}

	@Override
	public void close() throws IOException, KgifReadWriteException {
		// Stops at the first delegatee whose close() throws, leaving the rest unclosed.
		for (IEntityHandler eh : delegatees) {
			eh.close();
		}
	}

	@Override
	public void onDocumentEnd(IIoContext ioContext) throws IOException, KgifReadWriteException {
		for (IEntityHandler eh : delegatees) {
			eh.onDocumentEnd(ioContext);
		}
	}

	@Override
	public void onDocumentStart(IIoContext ioContext) throws IOException, KgifReadWriteException {
		for (IEntityHandler eh : delegatees) {
			eh.onDocumentStart(ioContext);
		}
	}

	@Override
	public void onGraphEnd(IIoContext ioContext) throws IOException, KgifReadWriteException {
		for (IEntityHandler eh : delegatees) {
			eh.onGraphEnd(ioContext);
		}
	}

	@Override
	public void onGraphStart(IIoContext ioContext, Metadata metadata) throws IOException, KgifReadWriteException {
		// metadata may be null, and every delegatee receives the same instance.
		for (IEntityHandler eh : delegatees) {
			eh.onGraphStart(ioContext, metadata);
		}
	}

	@Override
	public void onHeader(IIoContext ioContext, Header header) throws IOException, KgifReadWriteException {
		for (IEntityHandler eh : delegatees) {
			eh.onHeader(ioContext, header);
		}
	}

	@Override
	public void onFooter(IIoContext ioContext, Footer footer) throws IOException, KgifReadWriteException {
		for (IEntityHandler eh : delegatees) {
			eh.onFooter(ioContext, footer);
		}
	}

	@Override
	public void onLink(IIoContext ioContext, Link link) throws IOException, KgifReadWriteException {
		for (IEntityHandler eh : delegatees) {
			eh.onLink(ioContext, link);
		}
	}

	@Override
	public void onNode(IIoContext ioContext, Node node) throws IOException, KgifReadWriteException {
		for (IEntityHandler eh : delegatees) {
			eh.onNode(ioContext, node);
		}
	}

	@Override
	public void onProperty(IIoContext ioContext, Property property) throws IOException, KgifReadWriteException {
		for (IEntityHandler eh : delegatees) {
			eh.onProperty(ioContext, property);
		}
	}

}
