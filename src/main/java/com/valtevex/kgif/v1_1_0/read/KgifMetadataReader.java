/*
 * Extracts only the schema version number and date from a KGIF stream's header, without reading
 * the graph. It runs a KgifReader with a private handler that records the two header fields and
 * then throws to stop parsing. readKgifMeta catches that exception and any other, then builds its
 * result from whatever fields were recorded.
 */
package com.valtevex.kgif.v1_1_0.read;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.KgifMeta;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Footer;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;

import java.io.IOException;
import java.io.Reader;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class KgifMetadataReader {

	private static final Logger log = LoggerFactory.getLogger(KgifMetadataReader.class);

	/**
	 * Reports failure only by returning null, because every Exception from construction, read()
	 * and close() is caught below. e.g. input that breaks before the header gives null, while a
	 * header with only a number gives KgifMeta(number, null).
	 */
	public static KgifMeta readKgifMeta(Reader r) throws KgifReadWriteException, IOException {
		MyEntityHandler eh = new MyEntityHandler();
		// try-with-resources calls KgifReader.close(), which closes the handler and also the
		// caller's Reader r.
		try (KgifReader kr = new KgifReader(r, eh);) {
			kr.read();
		} catch (Exception e) {
			// ignore!
			log.trace("Exception", e);
		}
		// Both null means the header was never reached or had neither value.
		if (eh.schemaVersionDate == null && eh.schemaVersionNumber == null) {
			return null;
		}
		return new KgifMeta(eh.schemaVersionNumber, eh.schemaVersionDate);
	}

	/**
	 * Stop parsing as early as possible
	 * 
	 * @see KgifMetadataReader#readKgifMeta(Reader)
	 *
	 */
	private static class MyEntityHandler implements IEntityHandler {

		/**
		 * Both fields stay null until onHeader runs.
		 */
		String schemaVersionNumber = null;
		String schemaVersionDate = null;

		@Override
		public void close() throws IOException, KgifReadWriteException {
			// no op
		}

		@Override
		public void onDocumentEnd(IIoContext ioContext) throws IOException, KgifReadWriteException {
			// no op
		}

		@Override
		public void onDocumentStart(IIoContext ioContext) throws IOException, KgifReadWriteException {
			// no op
		}

		@Override
		public void onFooter(IIoContext ioContext, Footer footer) throws IOException, KgifReadWriteException {
			// no op
		}

		@Override
		public void onGraphEnd(IIoContext ioContext) throws IOException, KgifReadWriteException {
			// no op
		}

		@Override
		public void onGraphStart(IIoContext ioContext, Metadata metadata) throws IOException, KgifReadWriteException {
			// no op
		}

		@Override
		public void onHeader(IIoContext ioContext, Header header) throws IOException, KgifReadWriteException {
			// Fields are stored before the throw so the values survive the abort.
			schemaVersionDate = header.getSchemaVersionDate();
			schemaVersionNumber = header.getSchemaVersionNumber();
			// KgifReader.read() catches only XMLStreamException and JAXBException, so this
			// RuntimeException leaves read() and ends parsing right after the header.
			throw new RuntimeException("Done");
		}

		@Override
		public void onLink(IIoContext ioContext, Link link) throws IOException, KgifReadWriteException {
			// no op
		}

		@Override
		public void onNode(IIoContext ioContext, Node node) throws IOException, KgifReadWriteException {
			// no op
		}

		@Override
		public void onProperty(IIoContext ioContext, Property property) throws IOException, KgifReadWriteException {
			// no op
		}
	}

}
