/*
 * Streams a KGIF XML document to a Writer, with two serializers sharing that writer. A dom4j
 * XMLWriter emits the declaration, the DOCTYPE, and the opening and closing kgif and graph tags.
 * Between those tags, a JAXB marshaller writes each header, metadata, node, link and property as a
 * standalone fragment. Because separate callbacks open and close the tags, callers must keep the
 * nesting order: document start, header, graph start, entities, graph end, document end, then
 * close. Newlines written straight to the writer separate the entities, and SAX and JAXB failures
 * surface as IOException.
 */
package com.valtevex.kgif.v1_0_1.write;

import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.v1_0_1.IEntityHandler;
import com.valtevex.kgif.v1_0_1.gen.Header;
import com.valtevex.kgif.v1_0_1.gen.Kgif;
import com.valtevex.kgif.v1_0_1.gen.Link;
import com.valtevex.kgif.v1_0_1.gen.Metadata;
import com.valtevex.kgif.v1_0_1.gen.Node;
import com.valtevex.kgif.v1_0_1.gen.Property;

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
   * reuse for empty attributes
   */
  private final AttributesImpl emptyXmlAttributes = new AttributesImpl();
  private final Marshaller marshaller;
  private final Writer writer;
  private final XMLWriter xw;

  public WritingEntityHandler(Writer writer) throws JAXBException {
    JAXBContext context = JAXBContext.newInstance(Kgif.class);
    this.marshaller = context.createMarshaller();
    this.marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    // Fragment mode leaves out the XML declaration on every marshalled object; this is required
    // because each entity is written mid-document, inside elements that xw has opened.
    this.marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true); // no <?xml...?> prefix
    this.marshaller.setProperty(Marshaller.JAXB_ENCODING, "Unicode");

    this.writer = writer;
    this.xw = new XMLWriter(writer);
  }

  @Override
  public void close() throws IOException {
    xw.close();
  }

  // ------------------------------------- streaming api manual triggers-------------------------------------

  @Override
  public void onDocumentEnd(IIoContext ioContext) throws IOException {
    // end <kgif>
    writer.write('\n');
    // The kgif element is closed before endDocument, and the flush pushes out pending output
    // because this method does not close the writer.
    try {
      xw.endElement(null, null, "kgif");
      xw.endDocument();
      writer.flush();
    } catch (SAXException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void onDocumentStart(IIoContext ioContext) throws IOException {
    try {
      xw.startDocument();
      // The public and system identifiers are the same DTD location, matching KgifWrites.DTD.
      xw.startDTD("kgif", "http://kgif.example/ns/kgif/v1.0.0/kgif_v1_0_1.dtd",
          "http://kgif.example/ns/kgif/v1.0.0/kgif_v1_0_1.dtd");
      writer.write('\n');
      // start <kgif>
      xw.startElement(null, null, "kgif", emptyXmlAttributes);
      writer.write('\n');
    } catch (SAXException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void onGraphEnd(IIoContext ioContext) throws IOException {
    writer.write('\n');
    try {
      xw.endElement(null, null, "graph");
    } catch (SAXException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void onGraphStart(IIoContext ioContext, Metadata graphMetaData) throws IOException {
    try {
      xw.startElement(null, null, "graph", emptyXmlAttributes);
      // Graph metadata is marshalled as the first child of the graph element, before any entities.
      if (graphMetaData != null) {
        write(graphMetaData);
      }
    } catch (SAXException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void onHeader(IIoContext ioContext, Header header) throws IOException {
    // update bookkeeping
    header.setFileLastModified(HumanReadableText.fullDateTimeIso(System.currentTimeMillis()));
    // write header
    write(header);
  }

  @Override
  public void onLink(IIoContext ioContext, Link link) throws IOException {
    writer.write('\n');
    write(link);
  }

  @Override
  public void onNode(IIoContext ioContext, Node node) throws IOException {
    writer.write('\n');
    write(node);
  }

  @Override
  public void onProperty(IIoContext ioContext, Property property) throws IOException {
    writer.write('\n');
    write(property);
  }

  // ------------------------------------- JAXB ------------------------------
  public void write(Object kgifObject) throws IOException {
    try {
      // Accepts any JAXB-bound object; the fragment goes straight to the writer, not through xw.
      marshaller.marshal(kgifObject, writer);
    } catch (JAXBException e) {
      throw new IOException("Error", e);
    }
  }

}
