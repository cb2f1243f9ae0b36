/*
 * Walks the XML with a StAX cursor and unmarshals one element at a time with JAXB. The header,
 * optional graph metadata and each node or link thus become objects one by one and reach the
 * handler in document order: onDocumentStart, onHeader, onGraphStart, onNode or onLink per entity,
 * onGraphEnd, onDocumentEnd. Setting a Reader rebuilds the JAXB unmarshaller. close closes both
 * the handler and the Reader, so try-with-resources callers hand ownership of both to this class.
 */
package com.valtevex.kgif.v1_0_0.read;

import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.IFileFormat;
import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.util.XmlReaderTools;
import com.valtevex.kgif.v1_0_0.IEntityHandler;
import com.valtevex.kgif.v1_0_0.gen.Header;
import com.valtevex.kgif.v1_0_0.gen.Kgif;
import com.valtevex.kgif.v1_0_0.gen.Link;
import com.valtevex.kgif.v1_0_0.gen.Metadata;
import com.valtevex.kgif.v1_0_0.gen.Node;

import java.io.IOException;
import java.io.Reader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Reads a KGIF document as a stream and passes its entities to an
 * {@link IEntityHandler}.
 *
 */

public class KgifReader implements IKgifImporter, AutoCloseable {

	private static final Logger log = LoggerFactory.getLogger(KgifReader.class);

	private IEntityHandler entityHandler;
	private IStreamProcessProgressReporter progress;
	private Reader reader;
	private String sourceName;
	private Unmarshaller unmarshaller;

	private static String parseLocation(XMLStreamReader xmlreader) {
		return parseLocation(xmlreader.getLocation());
	};

	private static String parseLocation(Location location) {
		if (location == null)
			return "n/a";
		return location.getLineNumber() + ":" + location.getColumnNumber();
	}

	private static String parseLocation(XMLStreamException e) {
		return parseLocation(e.getLocation());
	}

	public KgifReader(Reader reader, IEntityHandler entityHandler) {
		// A JAXB setup failure is rethrown unchecked with the pseudo-location beforeDocumentStart,
		// since nothing has been parsed yet.
		try {
			setReader(reader);
		} catch (JAXBException e) {
			throw new KgifReadWriteException("Internal Error", "beforeDocumentStart", e);
		}
		setEntityHandler(entityHandler);
	}

	@Override
	public IFileFormat getFileFormat() {
		return FileFormats.KGIF_1_1_0;
	}

	private void progress(String progressMessage) {
		if (log.isTraceEnabled()) {
			log.trace("Progress: "+progressMessage);
		}
		// Always traces when enabled, but forwards to the reporter only if one is set.
		if (this.progress != null) {
			this.progress.reportProgress(progressMessage);}
		
	}

	public void read() throws KgifReadWriteException, IOException {
		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		// Turns off external entity resolution, so external references in the input are not
		// fetched.
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		XMLStreamReader xmlreader = null;
		try {
			xmlreader = xmlInputFactory.createXMLStreamReader(reader);

			// PROLOG
			XmlReaderTools.skipEvents(xmlreader, XMLStreamConstants.DTD, XMLStreamConstants.START_DOCUMENT,
					XMLStreamConstants.COMMENT, XMLStreamConstants.PROCESSING_INSTRUCTION);
			// assert at start element
			entityHandler.onDocumentStart(parseLocation(xmlreader));
			progress("Found document start");

			// HEADER
			XmlReaderTools.skipUntilElementStart(xmlreader, null, "header");
			// assert at header, READ it
			Header header = unmarshaller.unmarshal(xmlreader, Header.class).getValue();
			// Unmarshalling moves the cursor past the header's end tag, so the location reported
			// is after the header.
			entityHandler.onHeader(parseLocation(xmlreader), header);

			progress("Parsed header");

			// GRAPH
			XmlReaderTools.skipUntilElementStart(xmlreader, null, "graph");

			progress("Graph start");

			XmlReaderTools.skipUntilEvent(xmlreader, XMLStreamConstants.START_ELEMENT);
			// assert at potential metadata of the graph
			if ("metadata".equals(xmlreader.getLocalName())) {
				Metadata metadata = unmarshaller.unmarshal(xmlreader, Metadata.class).getValue();
				System.out.println("Now at " + xmlreader.getLocation().getLineNumber() + ":"
						+ xmlreader.getLocation().getColumnNumber() + " = " + xmlreader.getLocation().getCharacterOffset());
				entityHandler.onGraphStart(parseLocation(xmlreader), metadata);
			} else {
				entityHandler.onGraphStart(parseLocation(xmlreader), null);
			}

			long nodes = 0;
			long links = 0;

			String name = "";
			do {
				boolean stats = false;

				log.trace("Parsing at line:col " + parseLocation(xmlreader) + " = char " + xmlreader.getLocation().getCharacterOffset());
				
				// A false result ends the loop; otherwise the cursor is on a start element whose
				// name selects the branch.
				boolean ok = XmlReaderTools.skipUntilElementStart(xmlreader, "graph", "node", "link");
				if (!ok) {
					break;
				}
				name = xmlreader.getLocalName();
				if (name.equals("node")) {
					JAXBElement<Node> unNode = unmarshaller.unmarshal(xmlreader, Node.class);
					Node node = unNode.getValue();
					entityHandler.onNode(parseLocation(xmlreader), node);
					
					// Progress fires only when a counter hits a multiple of 1000, e.g. after the
					// 1000th node or the 2000th link.
					if (++nodes % 1000 == 0) {
						stats = true; 
					}
				} else {
					// Any element other than node is unmarshalled as a link; this check runs only
					// with assertions enabled.
					assert name.equals("link");
					Link link = unmarshaller.unmarshal(xmlreader, Link.class).getValue();
					entityHandler.onLink(parseLocation(xmlreader), link);
					if (++links % 1000 == 0) {
						stats = true;
					}
				}
				if (stats) {
					progress("Read " + nodes + " nodes and "+links+" links...");
				}
				
			} while (name.equals("node") || name.equals("link"));

			// Moves past the closing graph tag before the end events are reported.
			XmlReaderTools.skipUntilElementEnd(xmlreader, "graph");

			progress("Graph end");
			entityHandler.onGraphEnd(parseLocation(xmlreader));

			progress("Document end");
			entityHandler.onDocumentEnd(parseLocation(xmlreader));
			xmlreader.close();
		} catch (XMLStreamException e) {
			// Stream errors become KgifReadWriteException carrying the location stored in the
			// exception, or "n/a" if it has none.
			throw new KgifReadWriteException("Internal Error", "beforeDocumentStart/" + parseLocation(e), e);
		} catch (JAXBException e) {
			throw new KgifReadWriteException("Internal Error", (xmlreader != null ? parseLocation(xmlreader) : "n/a"), e);
		}


	}

	@Override
	public void read(Reader r) throws IOException {
		try {
			setReader(r);
			read();
		} catch (JAXBException e) {
			throw new RuntimeException("Error",e);
		}
	}
	
	@Override
	public void setEntityHandler(IEntityHandler entityHandler) {
		this.entityHandler = entityHandler;
	}

	@Override
	public void setProgressHandler(IStreamProcessProgressReporter progress) {
		this.progress = progress;
	}

	private void setReader(Reader r) throws JAXBException {
		// Get a parser / unmarshaller for the Kgif data type (the root
		// element of the Kgif)
		JAXBContext context = JAXBContext.newInstance(Kgif.class);
		unmarshaller = context.createUnmarshaller();
		reader = r;
	}

	@Override
	public void setSourceName(String sourceFileName) {
		this.sourceName = sourceFileName;
	}

	/**
	 * Closes the handler first, then the Reader; if the handler throws, the Reader stays open.
	 */
	@Override
	public void close() throws IOException {
		entityHandler.close();
		reader.close();
	}

}
