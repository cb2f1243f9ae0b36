/*
 * Serialises KGIF callbacks into one XML document on the given Writer, using two writers that
 * share that stream. A dom4j XMLWriter emits the prologue, the DTD and the hand-opened kgif and
 * graph elements. A JAXB marshaller in fragment mode writes each header, metadata, node and link
 * object straight to the same Writer. For well-formed output the callbacks must come in nesting
 * order: document start, header, graph start, nodes and links, graph end, document end, then
 * close.
 */
package com.valtevex.kgif.v1_0_0.write;

import com.valtevex.kgif.v1_0_0.IEntityHandler;
import com.valtevex.kgif.v1_0_0.gen.Header;
import com.valtevex.kgif.v1_0_0.gen.Kgif;
import com.valtevex.kgif.v1_0_0.gen.Link;
import com.valtevex.kgif.v1_0_0.gen.Metadata;
import com.valtevex.kgif.v1_0_0.gen.Node;

import de.dalsano.texthtml.text.HumanReadableText;

import java.io.IOException;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class WritingEntityHandler implements IEntityHandler {

	/**
	 * One empty attribute list, shared by every startElement call.
	 */
	private final AttributesImpl emptyXmlAttributes = new AttributesImpl();
	private final Marshaller marshaller;
	private final Writer writer;
	private final XMLWriter xw;

	public WritingEntityHandler(Writer writer) throws JAXBException {

		JAXBContext context;

		context = JAXBContext.newInstance(Kgif.class);
		this.marshaller = context.createMarshaller();
		this.marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// Fragment mode stops the marshaller from emitting an XML declaration per object, so
		// objects can sit inside the open elements.
		this.marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
		this.marshaller.setProperty(Marshaller.JAXB_ENCODING, "Unicode");

		this.writer = writer;
		// Wraps the same Writer, so SAX output and marshalled objects interleave in call order.
		this.xw = new XMLWriter(this.writer);
	}

	@Override
	public void close() throws IOException {
		this.xw.close();
	}

	@Override
	public void onDocumentEnd(String parseLocation) throws IOException {
		this.writer.write("\n");
		try {
			this.xw.endElement(null, null, "kgif");
			this.xw.endDocument();
			// Flushes after endDocument so the closing tags reach the stream.
			this.writer.flush();
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onDocumentStart(String parseLocation) throws IOException {

		try {
			this.xw.startDocument();
			// The DTD URL serves as both public and system id.
			this.xw.startDTD("kgif", KgifWrites.DTD, KgifWrites.DTD);
			this.writer.write("\n");
			this.xw.startElement(null, null, "kgif", this.emptyXmlAttributes);
			this.writer.write("\n");
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onGraphEnd(String parseLocation) throws IOException {
		this.writer.write("\n");
		try {
			this.xw.endElement(null, null, "graph");
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onGraphStart(String parseLocation, Metadata metadata) throws IOException {
		try {
			this.xw.startElement(null, null, "graph", this.emptyXmlAttributes);
			// Graph metadata is optional and is marshalled right after the graph start tag.
			if (metadata != null) {
				write(metadata);
			}
		} catch (SAXException e) {
			throw new IOException(e);
		}

	}

	@Override
	public void onHeader(String parseLocation, Header header) throws IOException {
		// Overwrites the caller's header object with the current time before it is written.
		header.setFileLastModified(HumanReadableText.fullDateTimeIso(System.currentTimeMillis()));
		write(header);
	}

	@Override
	public void onLink(String parseLocation, Link link) throws IOException {
		this.writer.write("\n");
		write(link);
	}

	@Override
	public void onNode(String parseLocation, Node node) throws IOException {
		this.writer.write("\n");
		write(node);
	}

	/**
	 * Marshals any JAXB-bound object, wrapping JAXBException in IOException.
	 */
	public void write(Object kgifObject) throws IOException {
		try {
			this.marshaller.marshal(kgifObject, this.writer);
		} catch (JAXBException e) {
			throw new IOException("Error", e);
		}
	}

}
