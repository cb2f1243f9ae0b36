/*
 * Writes KGIF 1.1.0 documents with WritingEntityHandler through write, which wraps the given
 * entities in a header carrying namespace metadata and in a graph carrying generator metadata.
 * Each document is read back three ways: streamed by KgifReader into Recorder, parsed whole by
 * KgifIO, and reduced to its version by KgifMetadataReader. Validation goes through
 * ValidatingEntityHandler, configured by a KgifValidationJob. It reports link ids that no entity
 * declares, missing labels when labels are required, and an id used twice.
 */
package com.valtevex.kgif.v1_1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.IoContext;
import com.valtevex.kgif.io.KgifMeta;
import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Kgif;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.read.DoNothingEntityHandler;
import com.valtevex.kgif.v1_1_0.read.KgifMetadataReader;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;
import com.valtevex.kgif.v1_1_0.read.KgifReader;
import com.valtevex.kgif.v1_1_0.read.KgifReads;
import com.valtevex.kgif.v1_1_0.read.ValidatingEntityHandler;
import com.valtevex.kgif.v1_1_0.write.KgifWrites;
import com.valtevex.kgif.v1_1_0.write.WritingEntityHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * KGIF 1.1.0 documents written by {@link WritingEntityHandler} and read by {@link KgifReader},
 * {@link KgifIO} and {@link KgifMetadataReader}; validation through {@link ValidatingEntityHandler}.
 */
public class KgifReadWriteTest {

	/** Records what a reader hands on. */
	private static class Recorder extends DoNothingEntityHandler {
		Header header;
		Metadata graphMetadata;
		/**
		 * Nodes, links and properties in the one order they arrive, so the tests can index into it
		 * by position.
		 */
		final List<Object> entities = new ArrayList<Object>();
		/**
		 * Set only by onDocumentEnd, so true shows the reader got through the whole document.
		 */
		boolean ended;

		@Override
		public void onHeader(final IIoContext ioContext, final Header header) {
			this.header = header;
		}

		@Override
		public void onGraphStart(final IIoContext ioContext, final Metadata metadata) {
			this.graphMetadata = metadata;
		}

		@Override
		public void onNode(final IIoContext ioContext, final Node node) {
			this.entities.add(node);
		}

		@Override
		public void onLink(final IIoContext ioContext, final Link link) {
			this.entities.add(link);
		}

		@Override
		public void onProperty(final IIoContext ioContext, final Property property) {
			this.entities.add(property);
		}

		@Override
		public void onDocumentEnd(final IIoContext ioContext) {
			this.ended = true;
		}
	}

	/** Writes a document with the given nodes, links and properties, as the program's writers do. */
	private static String write(final Object... entities) throws IOException {
		final StringWriter w = new StringWriter();
		// One context serves every call of the writer.
		final IIoContext ctx = new IoContext(null, "test");
		// The handler is closed before w.toString() is read, so all output is in the string.
		try (WritingEntityHandler weh = new WritingEntityHandler(w)) {
			weh.onDocumentStart(ctx);
			final Header header = KgifWrites.createHeader("Tester", "0.1", "1234");
			header.setMetadata(KgifWrites.createMetadata("namespace-ex", "http://example.org/"));
			weh.onHeader(ctx, header);
			weh.onGraphStart(ctx, KgifWrites.createMetadata("generator", "test"));
			for (final Object e : entities) {
				if (e instanceof Node) {
					weh.onNode(ctx, (Node) e);
				} else if (e instanceof Link) {
					weh.onLink(ctx, (Link) e);
				} else {
					// Anything that is neither a Node nor a Link is cast to Property; any other
					// type fails here with ClassCastException.
					weh.onProperty(ctx, (Property) e);
				}
			}
			weh.onGraphEnd(ctx);
			weh.onDocumentEnd(ctx);
		}
		return w.toString();
	}

	/**
	 * The order a, b, knows, link, p is what the tests index by: 0 is a, 2 is knows, 3 is the
	 * link, 4 is the property.
	 */
	private static Object[] sampleEntities() {
		// The label holds characters that have to be escaped in XML.
		final Node a = KgifWrites.createNode("ex:a", "Alpha & <Omega>");
		KgifWrites.setMetadataAttribute(a, "comment", "first");
		final Content content = new Content();
		content.setContentType("text/plain");
		content.setParseType("jspwiki+dwz");
		content.setContent("Some __wiki__ text\nin two lines");
		a.setContent(content);
		final Node b = KgifWrites.createNode("ex:b", "Beta");
		final Node knows = KgifWrites.createNode("ex:knows", "knows");
		final Link link = KgifWrites.createLink(a, knows, b);
		link.setId("l1");
		KgifWrites.setMetadataAttribute(link, "revision", "7");
		final Property p = new Property();
		p.setId("p1");
		p.setSourceEntityId("ex:a");
		p.setKey("ex:knows");
		final Content value = new Content();
		value.setContentType("http://www.w3.org/2001/XMLSchema#int");
		value.setContent("42");
		p.setContent(value);
		return new Object[] { a, b, knows, link, p };
	}

	/**
	 * Without setThrowExceptions the handler records problems and the caller reads them through
	 * isValid. Declared ids are always checked, and labels only when requireLabels is true.
	 */
	private static ValidatingEntityHandler validate(final String xml, final boolean requireLabels) throws IOException {
		final KgifValidationJob job = new KgifValidationJob();
		job.setRequireNodeLabels(requireLabels);
		job.setRequireUseOnlyIdsWithEntities(true);
		final ValidatingEntityHandler veh = new ValidatingEntityHandler(job);
		try (KgifReader reader = new KgifReader(new StringReader(xml), veh)) {
			reader.read();
		}
		return veh;
	}

	@Test
	public void writtenDocumentIsReadBack() throws Exception {
		final String xml = write(sampleEntities());

		final Recorder rec = new Recorder();
		try (KgifReader reader = new KgifReader(new StringReader(xml), rec)) {
			reader.read();
		}
		assertTrue(rec.ended);
		assertEquals("1.1.0", rec.header.getSchemaVersionNumber());
		assertEquals("2015-04-16", rec.header.getSchemaVersionDate());
		assertEquals("Tester", rec.header.getToolName());
		// The third argument of createHeader comes back as the fileCreated value.
		assertEquals("1234", rec.header.getFileCreated());
		assertEquals("http://example.org/", KgifReads.getMetadataAttribute(rec.header.getMetadata(), "namespace-ex"));
		assertEquals("test", KgifReads.getMetadataAttribute(rec.graphMetadata, "generator"));

		// All five entities arrive, in the order they were written.
		assertEquals(5, rec.entities.size());
		final Node a = (Node) rec.entities.get(0);
		assertEquals("ex:a", a.getId());
		// The escaped label decodes back to the original text.
		assertEquals("Alpha & <Omega>", a.getLabel().getContent());
		// createNode received only text, yet the label carries the XSD string type.
		assertEquals("http://www.w3.org/2001/XMLSchema#string", a.getLabel().getContentType());
		assertEquals("first", KgifReads.getMetadataAttribute(a.getMetadata(), "comment"));
		assertEquals("Some __wiki__ text\nin two lines", a.getContent().getContent());
		assertEquals("jspwiki+dwz", a.getContent().getParseType());
		assertEquals("ex:knows", ((Node) rec.entities.get(2)).getId());
		final Link link = (Link) rec.entities.get(3);
		assertEquals("l1", link.getId());
		assertEquals("ex:a", link.getFrom());
		assertEquals("ex:knows", link.getType());
		assertEquals("ex:b", link.getTo());
		assertEquals("7", KgifReads.getMetadataAttribute(link.getMetadata(), "revision"));
		final Property p = (Property) rec.entities.get(4);
		assertEquals("ex:a", p.getSourceEntityId());
		assertEquals("42", p.getContent().getContent());
		assertEquals("http://www.w3.org/2001/XMLSchema#int", p.getContent().getContentType());

		// the same text as one document, and only its version
		final Kgif kgif = KgifIO.readToDocument(new StringReader(xml));
		assertEquals("Tester", kgif.getHeader().getToolName());
		// One graph whose mixed list keeps the written order, so the link and property sit at 3
		// and 4.
		assertEquals(1, kgif.getGraph().size());
		final List<Object> all = kgif.getGraph().get(0).getNodeOrLinkOrProperty();
		assertEquals(5, all.size());
		assertTrue(all.get(3) instanceof Link);
		assertTrue(all.get(4) instanceof Property);
		// Only the version is read here, not the whole document.
		final KgifMeta meta = KgifMetadataReader.readKgifMeta(new StringReader(xml));
		assertEquals("1.1.0", meta.getSchemaVersionNumber());
	}

	@Test
	public void validationAcceptsGoodAndRejectsBadDocuments() throws Exception {
		// The sample passes even with labels required, since every node in it has a label.
		assertTrue(validate(write(sampleEntities()), true).isValid());

		// a link to a node that is never declared; asked to, the handler throws there
		final String linkToNowhere = write(KgifWrites.createNode("a", "A"), KgifWrites.createNode("t", "T"),
				KgifWrites.createLink("a", "t", "nowhere"));
		// Labels are not required here. a and t are declared, so only nowhere is reported.
		final ValidatingEntityHandler missing = validate(linkToNowhere, false);
		assertFalse(missing.isValid());
		assertEquals("[nowhere]", missing.getMissingNodeIds().toString());
		// A fresh job that requires declared ids but not labels, this time throwing at the first
		// problem.
		final KgifValidationJob job = new KgifValidationJob();
		job.setRequireUseOnlyIdsWithEntities(true);
		final ValidatingEntityHandler veh = new ValidatingEntityHandler(job);
		veh.setThrowExceptions(true);
		try (KgifReader reader = new KgifReader(new StringReader(linkToNowhere), veh)) {
			reader.read();
			// Reached only if reading finishes without the expected exception.
			fail("link to a missing node");
		} catch (final KgifReadWriteException e) {
			// The message names the missing id.
			assertTrue(e.getMessage(), e.getMessage().contains("nowhere"));
		}

		// a node without label, only when labels are required
		final String unlabelled = write(KgifWrites.createNode("a", null));
		// The same document passes or fails depending only on whether labels are required.
		assertTrue(validate(unlabelled, false).isValid());
		assertFalse(validate(unlabelled, true).isValid());

		// the same id twice
		assertFalse(validate(write(KgifWrites.createNode("a", "A"), KgifWrites.createNode("a", "B")), false).isValid());
	}

}
