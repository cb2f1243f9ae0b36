/*
 * Parses a KGIF XML document as a stream with StAX and unmarshals one element at a time with JAXB.
 * It hands the header, optional graph metadata and each node, link and property to an entity
 * handler as soon as that element is read. Calls follow a fixed order: onDocumentStart, then
 * onHeader, then onGraphStart, then any mix of onNode, onLink and onProperty, then onGraphEnd and
 * onDocumentEnd. Progress messages go to the trace log and to an optional reporter. The handler
 * and the Reader are both closed through close().
 */
package com.valtevex.kgif.v1_0_1.read;

import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.IFileFormat;
import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.io.IoContext;
import com.valtevex.kgif.util.XmlReaderTools;
import com.valtevex.kgif.v1_0_1.IEntityHandler;
import com.valtevex.kgif.v1_0_1.gen.Header;
import com.valtevex.kgif.v1_0_1.gen.Kgif;
import com.valtevex.kgif.v1_0_1.gen.Link;
import com.valtevex.kgif.v1_0_1.gen.Metadata;
import com.valtevex.kgif.v1_0_1.gen.Node;
import com.valtevex.kgif.v1_0_1.gen.Property;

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
 * A {@link KgifReader} is a streaming {@link IKgifImporter}.
 */
public class KgifReader implements IKgifImporter, AutoCloseable {

	private static final Logger log = LoggerFactory.getLogger(KgifReader.class);

	/**
	 * Get a {@link IIoContext} for the current position in the KGIF input stream. Calling
	 * {@link IIoContext#getParseLocation()} delivers the position as "line:col".
	 * 
	 * @param xmlreader the reader at the current position
	 * @return the {@link IIoContext} to which errors relate
	 */
	private IIoContext ioContext(final XMLStreamReader xmlreader) {
		// The location is turned into a string once, when the context is created. A context made
		// before an element is unmarshalled therefore keeps that earlier position.
		final String parseLocation = parseLocation(xmlreader.getLocation());
		return new IIoContext() {
			
			@Override
			public IStreamProcessProgressReporter getProcessProgressReporter() {
				return progress;
			}
			
			@Override
			public String getParseLocation() {
				return parseLocation;
			}
			
			// The refined context keeps the current progress reporter and replaces "line:col" with
			// the given label, such as "header.schemaVersionDate".
			@Override
			public IIoContext refine(String parseLocation) {
				return new IoContext(getProcessProgressReporter(), parseLocation);
			}
			
			@Override
			public void setProgressReporter(IStreamProcessProgressReporter progress) {
				// This writes the reader's own progress field, so later progress() calls and later
				// contexts also use the new reporter.
				KgifReader.this.progress = progress;
			}
		};
	}
	
	private static String parseLocation(Location location) {
		// StAX may have no location, for example when it reports an exception; "n/a" keeps the
		// message readable.
		if (location == null)
			return "n/a";
		return location.getLineNumber() + ":" + location.getColumnNumber();
	}
	
	private static String parseLocation(XMLStreamException e) {
		return parseLocation(e.getLocation());
	}
	
	private IEntityHandler entityHandler;
	private IStreamProcessProgressReporter progress;
	private Reader reader;
	private String sourceName;
	private Unmarshaller unmarshaller;
	
	public KgifReader(Reader reader, IEntityHandler entityHandler) {
		// The JAXB context is built here, so a JAXB setup failure is reported at construction with
		// the location "beforeDocumentStart".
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
	
	/**
	 * Reports progress to the trace log and to the progress handler, if any.
	 * 
	 * @param string is not null
	 */
	private void progress(final String string) {
		if (log.isTraceEnabled()) {
			log.trace("Progress: " + string);
		}
		if (this.progress != null) {
			this.progress.reportProgress(string);
		}
	}
	
	/**
	 * Read a Kgif from the {@link Reader} set with {@link #setReader(Reader)}.
	 * @throws KgifReadWriteException
	 */
	public void read() throws KgifReadWriteException, IOException {
		final XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		// With this off, the parser does not resolve external entity references in the input.
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader xmlreader = null;
		
		try {
			xmlreader = xmlInputFactory.createXMLStreamReader(this.reader);
			
			// skip over DTD, document start, comment and processing instruction if present
			XmlReaderTools.skipEvents(xmlreader, XMLStreamConstants.DTD, XMLStreamConstants.START_DOCUMENT,
					XMLStreamConstants.COMMENT, XMLStreamConstants.PROCESSING_INSTRUCTION);
			
			// start document
			this.entityHandler.onDocumentStart(ioContext(xmlreader));
			progress("Found document start");
			
			// find <kgif> and then <header>, skip over other events
			XmlReaderTools.skipUntilElementStart(xmlreader, null, "header");
			// Unmarshalling with a declared type reads from the current start tag through its
			// matching end tag, so the stream is left after </header>.
			Header header = this.unmarshaller.unmarshal(xmlreader, Header.class).getValue();
			this.entityHandler.onHeader(ioContext(xmlreader), header);
			progress("Parsed header");
			
			// find <graph>
			XmlReaderTools.skipUntilElementStart(xmlreader, null, "graph");
			progress("Graph start");
			// advance to <metadata> if there, otherwise to node/link/property
			XmlReaderTools.skipUntilEvent(xmlreader, XMLStreamConstants.START_ELEMENT);
			
			// After <graph>, the first child start tag decides the case. If it is <metadata>, it
			// is consumed and passed on. Otherwise the graph starts with null metadata and the
			// reader stays on that first entity element.
			if ("metadata".equals(xmlreader.getLocalName())) {
				Metadata metadata = this.unmarshaller.unmarshal(xmlreader, Metadata.class).getValue();
				System.out.println("Now at " + xmlreader.getLocation().getLineNumber() + ":" + xmlreader.getLocation().getColumnNumber() + " = " + xmlreader.getLocation().getCharacterOffset());
				this.entityHandler.onGraphStart(ioContext(xmlreader), metadata);
			} else {
				this.entityHandler.onGraphStart(ioContext(xmlreader), null);
			}
			// Running counts are used for progress messages and the final summary. They are long,
			// so very large graphs do not overflow them.
			long nodes = 0; // the nodes read
			long links = 0;
			long properties = 0;
			boolean stats;
			String name = "";
			do {
				// Only the counter that changed in this pass is tested. For example, the 2000th
				// node sets stats, and a link read next does not, unless it is itself the 1000th
				// link.
				stats = false;
				log.trace("Parsing at line:col " + ioContext(xmlreader) + " = char " + xmlreader.getLocation().getCharacterOffset());
				// When this call returns false, the loop stops without unmarshalling another
				// element.
				if (!XmlReaderTools.skipUntilElementStart(xmlreader, "graph", "node", "link", "property")) {
					break;
				}
				name = xmlreader.getLocalName();
				if (name.equals("node")) {
					final JAXBElement<Node> unNode = this.unmarshaller.unmarshal(xmlreader, Node.class);
					Node node = unNode.getValue();
					this.entityHandler.onNode(ioContext(xmlreader), node);
					nodes++;
					if (nodes % 1000 == 0) {
						stats = true;
					}
				} else if (name.equals("link")) {
					Link link = this.unmarshaller.unmarshal(xmlreader, Link.class).getValue();
					this.entityHandler.onLink(ioContext(xmlreader), link);
					links++;
					if (links % 1000 == 0) {
						stats = true;
					}
				} else {
					// Any element name other than node or link is treated as a property.
					assert name.equals("property");
					Property property = this.unmarshaller.unmarshal(xmlreader, Property.class).getValue();
					this.entityHandler.onProperty(ioContext(xmlreader), property);
					properties++;
					if (properties % 1000 == 0) {
						stats = true;
					}
				}
				if (stats) {
					progress("Read " + nodes + " nodes, " + links + " links, and " + properties + " properties  ...");
				}
			} while (name.equals("node") || name.equals("link") || name.equals("property")); // more
			
			// </graph>
			XmlReaderTools.skipUntilElementEnd(xmlreader, "graph");
			// The handler gets graph end and then document end, in the order the interface
			// describes.
			progress("Graph end");
			this.entityHandler.onGraphEnd(ioContext(xmlreader));
			
			// </kgif>
			progress("Document end");
			this.entityHandler.onDocumentEnd(ioContext(xmlreader));
			// The final summary is printed whatever the counts are, including zero for every kind.
			progress("Read " + nodes + " nodes, " + links + " links, and " + properties + " properties");
			xmlreader.close();
			
		} catch (final XMLStreamException e) {
			// Every StAX failure gets the same prefix, "beforeDocumentStart/", followed by the
			// exception's own "line:col" or "n/a".
			throw new KgifReadWriteException("Internal Error", "beforeDocumentStart/" + parseLocation(e), e);
		} catch (final JAXBException e) {
			// For JAXB failures, the location comes from the stream reader if one was created, and
			// is "n/a" otherwise.
			throw new KgifReadWriteException("Internal Error", (xmlreader != null ? parseLocation(xmlreader.getLocation()) : "n/a"), e);
		}
	}
	
	@Override
	public void read(Reader r) throws IOException {
		try {
			// Each call creates a new JAXB context and unmarshaller for the new Reader. A JAXB
			// failure here is rethrown unchecked, because the interface method declares only
			// IOException.
			this.setReader(r);
			read();
		} catch (final JAXBException e) {
			throw new RuntimeException("Error", e);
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
		JAXBContext context = JAXBContext.newInstance(Kgif.class);
		this.unmarshaller = context.createUnmarshaller();
		this.reader = r;
	}
	
	@Override
	public void setSourceName(String sourceFileName) {
		this.sourceName = sourceFileName;
	}

	@Override
	public void close() throws IOException {
		// The handler is closed before the Reader, so it can finish its own work while the input
		// is still open.
		entityHandler.close();
		reader.close();
	}
}
