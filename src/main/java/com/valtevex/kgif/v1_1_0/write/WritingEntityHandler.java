/*
 * Writes KGIF parse events as an XML document to a Writer. A dom4j XMLWriter produces the
 * enclosing document, doctype, kgif and graph tags, and a JAXB marshaller in fragment mode writes
 * each header, footer, node, link, property and metadata element. Both write to the same Writer,
 * so the output follows the exact order in which events arrive. The handler checks no order
 * itself, so callers must start the document before graphs and entities, and end it before close.
 */
package com.valtevex.kgif.v1_1_0.write;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Footer;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Kgif;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;

import de.dalsano.texthtml.text.HumanReadableText;

import java.io.IOException;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An {@link IEntityHandler} that writes the KGIF elements as XML to a
 * {@link Writer}.
 */
public class WritingEntityHandler implements IEntityHandler {

	/**
	 * Reused for every start tag, since the kgif and graph elements are written without
	 * attributes.
	 */
	private final AttributesImpl emptyXmlAttributes = new AttributesImpl();

	private Marshaller marshaller;

	private Writer writer;

	private XMLWriter xw;

	public WritingEntityHandler(final Writer writer) throws IOException {
		final JAXBContext context;
		try {
			context = JAXBContext.newInstance(Kgif.class);
			this.marshaller = context.createMarshaller();
			this.marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// Fragment mode keeps each marshalled element from starting its own XML document, so
			// many elements can be written inside the one kgif element.
			this.marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			this.marshaller.setProperty(Marshaller.JAXB_ENCODING, "Unicode");
			this.writer = writer;
			this.xw = new XMLWriter(this.writer);
		} catch (final JAXBException e) {
			// JAXB setup failures surface to the caller as IOException.
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		this.xw.close();
	}

	@Override
	public void onDocumentEnd(final IIoContext ioContext) throws IOException {
		// Newlines go straight to the Writer, only to separate elements for readability.
		this.writer.write("\n");
		try {
			this.xw.endElement(null, null, "kgif");
			this.xw.endDocument();
			// Flushes after the document end so the output is complete even before close is
			// called.
			this.writer.flush();
		} catch (final SAXException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onDocumentStart(final IIoContext ioContext) throws IOException {
		try {
			this.xw.startDocument();
			// Declares a doctype named kgif whose public and system ids are both the schema
			// location.
			this.xw.startDTD("kgif",
			        "http://kgif.example/ns/kgif/v1.1.0/kgif_v1_1_0.xsd",
			        "http://kgif.example/ns/kgif/v1.1.0/kgif_v1_1_0.xsd");
			this.writer.write("\n");
			this.xw.startElement(null, null, "kgif",
					this.emptyXmlAttributes);
			this.writer.write("\n");
		} catch (final SAXException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onGraphEnd(final IIoContext ioContext) throws IOException {
		this.writer.write("\n");
		try {
			this.xw.endElement(null, null, "graph");
		} catch (final SAXException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onGraphStart(final IIoContext ioContext,
			final Metadata metadata) throws IOException {
		try {
			this.xw.startElement(null, null, "graph",
					this.emptyXmlAttributes);
			// Metadata, when present, is marshalled as the first child of the graph element.
			if (metadata != null)
				write(metadata);
		} catch (final SAXException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onHeader(final IIoContext ioContext, final Header header)
			throws IOException {
		// Overwrites the caller's header object with the current time as its last-modified value
		// before marshalling it.
		header.setFileLastModified(HumanReadableText.fullDateTimeIso(System
		        .currentTimeMillis()));
		write(header);
	}

	@Override
	public void onFooter(final IIoContext ioContext, final Footer footer)
			throws IOException {
		this.writer.write("\n");
		write(footer);
	}

	@Override
	public void onLink(final IIoContext ioContext, final Link link)
			throws IOException {
		this.writer.write("\n");
		write(link);
	}

	@Override
	public void onNode(final IIoContext ioContext, final Node node)
			throws IOException {
		this.writer.write("\n");
		write(node);
	}

	@Override
	public void onProperty(final IIoContext ioContext,
			final Property property) throws IOException {
		this.writer.write("\n");
		write(property);
	}

	public void write(final Object kgifObject) throws IOException {
		try {
			// Accepts any JAXB-bound object of the KGIF schema; JAXB errors are wrapped in
			// IOException.
			this.marshaller.marshal(kgifObject, this.writer);
		} catch (final JAXBException e) {
			throw new IOException("Error", e);
		}
	}
}
