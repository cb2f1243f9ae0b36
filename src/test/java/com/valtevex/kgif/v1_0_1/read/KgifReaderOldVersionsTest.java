/*
 * Reads old KGIF documents with the 1.0.1 streaming KgifReader into RecordingHandler, which logs
 * each callback as a word in one trace and keeps the entities it receives. One test feeds a
 * hand-written 1.0.1 document, and another feeds output of the 1.0.0 writer to the same reader. A
 * third writes files with both writers, lets ImportManager choose the importer, and imports them
 * into a MyBase. Malformed XML must end in KgifReadWriteException.
 */
package com.valtevex.kgif.v1_0_1.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.impl.FileStreamSource;
import com.valtevex.kgif.v1_0_1.IEntityHandler;
import com.valtevex.kgif.v1_0_1.gen.Header;
import com.valtevex.kgif.v1_0_1.gen.Link;
import com.valtevex.kgif.v1_0_1.gen.Metadata;
import com.valtevex.kgif.v1_0_1.gen.Node;
import com.valtevex.kgif.v1_0_1.gen.Property;
import com.valtevex.kgif.v1_0_1.write.KgifReads;

import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.io.import_from_x.ImportManager;
import de.dalsano.dwzmodel.io.import_kgif_old.Kgif1_0_0Importer;
import de.dalsano.dwzmodel.io.import_kgif_old.Kgif1_0_1Importer;
import de.dalsano.dwzmodel.state.DirStore;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseImpl;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.xydra.base.Base;
import org.xydra.env.Env;

/**
 * Reads old KGIF files with the 1.0.1 streaming reader, the way dwzmodel's import_kgif_old
 * transforms do (1.0.0 files go through the 1.0.1 reader as well).
 */
public class KgifReaderOldVersionsTest {

	/**
	 * The content type the reader reports for labels, including those the 1.0.0 writer produced
	 * from plain text.
	 */
	private static final String XSD_STRING = "http://www.w3.org/2001/XMLSchema#string";

	/** Records the events as a compact trace, plus the entities. */
	static class RecordingHandler implements IEntityHandler {
		/**
		 * Every callback appends its word and a space, so each expected trace ends with a space.
		 */
		final StringBuilder events = new StringBuilder();
		final List<Node> nodes = new ArrayList<>();
		final List<Link> links = new ArrayList<>();
		final List<Property> properties = new ArrayList<>();
		/**
		 * Hold the last header and graph metadata passed in; they stay null if the callback never
		 * came or passed null.
		 */
		Header header;
		Metadata graphMetadata;

		@Override
		public void close() {
			// Recorded like the others, so the trace shows close last, after /doc, once reading is
			// done.
			this.events.append("close ");
		}

		@Override
		public void onDocumentStart(final IIoContext ioContext) {
			this.events.append("start ");
		}

		@Override
		public void onHeader(final IIoContext ioContext, final Header header) {
			this.events.append("header ");
			this.header = header;
		}

		@Override
		public void onGraphStart(final IIoContext ioContext, final Metadata graphMetaData) {
			this.events.append("graph ");
			this.graphMetadata = graphMetaData;
		}

		@Override
		public void onNode(final IIoContext ioContext, final Node node) {
			this.events.append("node ");
			this.nodes.add(node);
		}

		@Override
		public void onLink(final IIoContext ioContext, final Link link) {
			this.events.append("link ");
			this.links.add(link);
		}

		@Override
		public void onProperty(final IIoContext ioContext, final Property property) {
			this.events.append("property ");
			this.properties.add(property);
		}

		@Override
		public void onGraphEnd(final IIoContext ioContext) {
			this.events.append("/graph ");
		}

		@Override
		public void onDocumentEnd(final IIoContext ioContext) {
			this.events.append("/doc ");
		}
	}

	/**
	 * The reader is closed by try-with-resources before the handler is returned, so every
	 * callback, close included, is already in the trace.
	 */
	private static RecordingHandler read(final String xml) throws IOException {
		final RecordingHandler handler = new RecordingHandler();
		try (KgifReader reader = new KgifReader(new StringReader(xml), handler)) {
			reader.read();
		}
		return handler;
	}

	@Test
	public void kgif101FileDeliversHeaderNodesLinksAndProperties() throws IOException {
		// Header and graph metadata, a node with only a label, a link with metadata placed between
		// the two nodes, a node with label, escaped ampersand and typed content, and one property.
		final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE kgif PUBLIC \"http://kgif.example/ns/kgif/v1.0.0/kgif_v1_0_1.dtd\" \"http://kgif.example/ns/kgif/v1.0.0/kgif_v1_0_1.dtd\">\n"
				+ "<kgif>\n"
				+ "<header toolName=\"tool\" toolVersionNumber=\"2\" schemaVersionNumber=\"1.0.1\">"
				+ "<metadata><attribute name=\"namespace-ex\">http://ex.org/</attribute></metadata></header>\n"
				+ "<graph>\n"
				+ "<metadata><attribute name=\"comment\">the graph</attribute></metadata>\n"
				+ "<node id=\"a\"><label contentType=\"" + XSD_STRING + "\">Alpha</label></node>\n"
				+ "<link id=\"l1\" from=\"a\" type=\"rel\" to=\"b\"><metadata><attribute name=\"w\">3</attribute></metadata></link>\n"
				+ "<node id=\"b\"><label contentType=\"" + XSD_STRING + "\">Beta &amp; more</label>"
				+ "<content contentType=\"text/plain\" parseType=\"jspwiki+dwz\">body</content></node>\n"
				+ "<property id=\"p1\" sourceEntityId=\"a\" key=\"colour\"><content contentType=\"" + XSD_STRING + "\">red</content></property>\n"
				+ "</graph>\n"
				+ "</kgif>\n";
		final RecordingHandler h = read(xml);

		// Callbacks come in document order, with the link between the two nodes rather than
		// grouped by kind.
		assertEquals("start header graph node link node property /graph /doc close ", h.events.toString());
		assertEquals("tool", h.header.getToolName());
		assertEquals("1.0.1", h.header.getSchemaVersionNumber());
		assertEquals("http://ex.org/", KgifReads.getMetadataAttribute(h.header.getMetadata(), "namespace-ex"));
		assertEquals("the graph", KgifReads.getMetadataAttribute(h.graphMetadata, "comment"));

		assertEquals("a", h.nodes.get(0).getId());
		assertEquals("Alpha", h.nodes.get(0).getLabel().getContent());
		assertEquals(XSD_STRING, h.nodes.get(0).getLabel().getContentType());
		// The &amp; entity is decoded back to a plain ampersand.
		assertEquals("Beta & more", h.nodes.get(1).getLabel().getContent());
		assertEquals("body", h.nodes.get(1).getContent().getContent());
		assertEquals("jspwiki+dwz", h.nodes.get(1).getContent().getParseType());

		final Link link = h.links.get(0);
		// Joining the four link attributes with "|" checks them all in one assertion.
		assertEquals("l1|a|rel|b", link.getId() + "|" + link.getFrom() + "|" + link.getType() + "|" + link.getTo());
		assertEquals("3", KgifReads.getMetadataAttribute(link.getMetadata(), "w"));

		final Property property = h.properties.get(0);
		assertEquals("a colour red", property.getSourceEntityId() + " " + property.getKey() + " " + property.getContent().getContent());
	}

	/**
	 * A file written by the 1.0.0 writer is read by the 1.0.1 reader, as KgifTransform_1_0_0__to__1_0_1 does.
	 */
	@Test
	public void kgif100FileFromThe100WriterIsReadBy101Reader() throws Exception {
		final StringWriter out = new StringWriter();
		final com.valtevex.kgif.v1_0_0.write.WritingEntityHandler w = new com.valtevex.kgif.v1_0_0.write.WritingEntityHandler(out);
		w.onDocumentStart("test");
		w.onHeader("test", com.valtevex.kgif.v1_0_0.write.KgifWrites.createHeader("old tool", "1", "2014"));
		w.onGraphStart("test", null);
		final com.valtevex.kgif.v1_0_0.gen.Node a = com.valtevex.kgif.v1_0_0.write.KgifWrites.createNode("a", "Alpha");
		// A value that has to be escaped in XML.
		com.valtevex.kgif.v1_0_0.write.KgifWrites.setMetadataAttribute(a, "comment", "x < y");
		w.onNode("test", a);
		w.onNode("test", com.valtevex.kgif.v1_0_0.write.KgifWrites.createNode("b", "Beta"));
		final com.valtevex.kgif.v1_0_0.gen.Link link = com.valtevex.kgif.v1_0_0.write.KgifWrites.createLink("a", "rel", "b");
		com.valtevex.kgif.v1_0_0.write.KgifWrites.setMetadataAttribute(link, "pmodel-att-displayAsProperty", "true");
		w.onLink("test", link);
		w.onGraphEnd("test");
		w.onDocumentEnd("test");
		w.close();

		final RecordingHandler h = read(out.toString());
		// No property event follows: a link written by 1.0.0 stays a link even when it is marked
		// to display as a property.
		assertEquals("start header graph node node link /graph /doc close ", h.events.toString());
		assertNull(h.graphMetadata);
		assertEquals("old tool", h.header.getToolName());
		assertEquals("a:Alpha b:Beta", h.nodes.get(0).getId() + ":" + h.nodes.get(0).getLabel().getContent() + " "
				+ h.nodes.get(1).getId() + ":" + h.nodes.get(1).getLabel().getContent());
		assertEquals("x < y", KgifReads.getMetadataAttribute(h.nodes.get(0).getMetadata(), "comment"));
		// The 1.0.0 node got only a label text, yet the reader reports the XSD string type for it.
		assertEquals(XSD_STRING, h.nodes.get(1).getLabel().getContentType());
		assertEquals("a rel b", h.links.get(0).getFrom() + " " + h.links.get(0).getType() + " " + h.links.get(0).getTo());
		// The three-argument createLink of 1.0.0 sets no id.
		assertNull(h.links.get(0).getId());
		// The default "false" is passed, so "true" shows that the stored value was read.
		assertEquals("true", KgifReads.getAttributeValue(h.links.get(0).getMetadata(), "pmodel-att-displayAsProperty", "false"));
	}

	/**
	 * Files of the program's own 1.0.0 and 1.0.1 writers are recognised by their DOCTYPE and
	 * imported into a base, as an upload does.
	 */
	@Test
	public void kgif100And101FilesOfTheWritersAreImportedIntoABase() throws Exception {
		// Sets the dwzmodel defaults in the shared configuration before the base and store are
		// created.
		new ConfParamsDwzModel().configureDefaults(Env.get().conf());
		final IoProgressReporter iop = new IoProgressReporter();
		final IMyBase myBase = MyBaseImpl.createForTest(iop);
		// The store and the files all live in one temporary directory, deleted at the end.
		final File dir = Files.createTempDirectory("kgif-old").toFile();
		final DirStore dirStore = DirStore.open(dir, dir, "kf", iop, true, true, true);
		final StringWriter out = new StringWriter();
		final com.valtevex.kgif.v1_0_0.write.WritingEntityHandler w = new com.valtevex.kgif.v1_0_0.write.WritingEntityHandler(out);
		w.onDocumentStart("test");
		w.onHeader("test", com.valtevex.kgif.v1_0_0.write.KgifWrites.createHeader("old tool", "1", "2014"));
		w.onGraphStart("test", null);
		w.onNode("test", com.valtevex.kgif.v1_0_0.write.KgifWrites.createNode("gamma", "Gamma"));
		// two links shown as properties that share one value node
		w.onNode("test", com.valtevex.kgif.v1_0_0.write.KgifWrites.createNode("red", "red"));
		// For each key a node and a link gamma -key-> red marked to display as a property, so two
		// such links share the one red node.
		for (final String key : new String[] { "colour", "shade" }) {
			w.onNode("test", com.valtevex.kgif.v1_0_0.write.KgifWrites.createNode(key, key));
			final com.valtevex.kgif.v1_0_0.gen.Link link = com.valtevex.kgif.v1_0_0.write.KgifWrites.createLink("gamma", key, "red");
			com.valtevex.kgif.v1_0_0.write.KgifWrites.setMetadataAttribute(link, "pmodel-att-displayAsProperty", "true");
			w.onLink("test", link);
		}
		w.onGraphEnd("test");
		w.onDocumentEnd("test");
		w.close();
		final StringWriter out101 = new StringWriter();
		// The 1.0.1 writer is driven with null as its context.
		final com.valtevex.kgif.v1_0_1.write.WritingEntityHandler w101 = new com.valtevex.kgif.v1_0_1.write.WritingEntityHandler(out101);
		w101.onDocumentStart(null);
		w101.onHeader(null, com.valtevex.kgif.v1_0_1.write.KgifWrites.createHeader("old tool", "1", "2015"));
		w101.onGraphStart(null, null);
		w101.onNode(null, com.valtevex.kgif.v1_0_1.write.KgifWrites.createNode("delta", "Delta"));
		w101.onGraphEnd(null);
		w101.onDocumentEnd(null);
		w101.close();
		// Each row holds a file name, its XML text and the id of a node that must exist in the
		// base after the import.
		final String[][] files = { { "old100.kgif.xml", out.toString(), "gamma" },
				{ "old101.kgif.xml", out101.toString(), "delta" } };
		for (final String[] file : files) {
			final File f = new File(dir, file[0]);
			FileUtils.writeStringToFile(f, file[1], StandardCharsets.UTF_8);
			final FileStreamSource source = new FileStreamSource(f);
			final IKgifStreamImporter importer = ImportManager.getImporter(source, iop);
			// The expected class follows from the name: "old100.kgif.xml" contains "100" and
			// expects Kgif1_0_0Importer, "old101.kgif.xml" does not and expects Kgif1_0_1Importer.
			// The file name is the failure message.
			assertEquals(file[0], file[0].contains("100") ? Kgif1_0_0Importer.class : Kgif1_0_1Importer.class, importer.getClass());
			ImportManager.doImportFromSourceToMyBaseWithImporter(dirStore, source, importer, myBase, iop);
			// The import reports no exception for either file.
			assertNull(iop.getException());
			// The node written into the file is found among the base's items under the same id.
			assertNotNull(file[0], myBase.itemSet().getItemById(Base.toId(file[2])));
		}
		// Deletes the directory and ignores any failure to do so.
		FileUtils.deleteQuietly(dir);
	}

	@Test(expected = KgifReadWriteException.class)
	public void brokenXmlIsRejected() throws IOException {
		// The label is never closed before </node>, so the XML is not well-formed and reading must
		// fail.
		read("<kgif><header toolName=\"t\"/><graph><node id=\"a\"><label>A</node></graph></kgif>");
	}

}
