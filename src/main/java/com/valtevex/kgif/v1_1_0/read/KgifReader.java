/*
 * Streams a KGIF XML document and passes its entities to an IEntityHandler one at a time, without
 * building the whole document tree. read() uses StAX to move to the header and JAXB to unmarshal
 * it. It then moves into the graph element and unmarshals each node, link or property child
 * separately, passing each to the handler with an IIoContext carrying the current line:column.
 * Callbacks run in this order: onDocumentStart, onHeader, onGraphStart, the entity calls,
 * onGraphEnd, onDocumentEnd. A handler must be set before read() or close(), and close() closes
 * both the handler and the Reader.
 */
package com.valtevex.kgif.v1_1_0.read;

import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.IFileFormat;
import com.valtevex.kgif.io.IIoContext;
import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.io.IoContext;
import com.valtevex.kgif.util.XmlReaderTools;
import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Kgif;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;

import java.io.IOException;
import java.io.Reader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Reads an XML stream, parses XML-specific elements and maps them to KGIF entities
 *
 * The reader is a forward-only stream reader. Entities are emitted on-the-fly to
 * {@link IEntityHandler}.
 */
public class KgifReader implements AutoCloseable {

	private static final Logger log = LoggerFactory.getLogger(KgifReader.class);

	/**
	 * May be null; progress() and the IIoContext both tolerate that.
	 */
	protected IStreamProcessProgressReporter progress;

	/**
	 * Must be non-null before read() and close(), or they throw NullPointerException.
	 */
	protected IEntityHandler entityHandler;

	protected String sourceName;

	private Reader reader;

	/**
	 * Created once per reader in setReader and reused for every element.
	 */
	private Unmarshaller unmarshaller;

	/**
	 * The location string is captured when the context is built, so each callback gets a snapshot
	 * rather than a live position. setProgressReporter writes through to this reader's field, so a
	 * handler can install a reporter that later progress() calls use. refine keeps the current
	 * reporter but swaps the location.
	 */
	private IIoContext ioContext(final XMLStreamReader xmlreader) {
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

			@Override
			public void setProgressReporter(IStreamProcessProgressReporter progress) {
				KgifReader.this.progress = progress;
			}

			@Override
			public IIoContext refine(String parseLocation) {
				return new IoContext(getProcessProgressReporter(), parseLocation);
			}

		};
	}

	/**
	 * Returns "line:column", e.g. "12:5", or "n/a" when no location is available.
	 */
	private static String parseLocation(Location location) {
		if (location == null) {
			return "n/a";
		}
		return location.getLineNumber() + ":" + location.getColumnNumber();
	}

	private static String parseLocation(XMLStreamException e) {
		return parseLocation(e.getLocation());
	}


	/**
	 * Use the one-argument constructor plus setEntityHandler when the handler is chosen later.
	 */
	public KgifReader(Reader reader, IEntityHandler entityHandler) {
		this(reader);
		setEntityHandler(entityHandler);
	}

	/**
	 * A JAXB setup failure is wrapped as unchecked with location "beforeDocumentStart", so
	 * constructors declare no checked exception.
	 */
	public KgifReader(Reader reader) {
		super();
		try {
			setReader(reader);
		} catch (JAXBException e) {
			throw new KgifReadWriteException("Internal Error", "beforeDocumentStart", e);
		}
	}

	public void setEntityHandler(IEntityHandler entityHandler) {
		this.entityHandler = entityHandler;
	}

	/**
	 * Always reports the 1.1.0 format, the only one this reader parses.
	 */
	public IFileFormat getFileFormat() {
		return FileFormats.KGIF_1_1_0;
	}

	/**
	 * Logs at trace level and forwards the message to the reporter if one is set.
	 */
	private void progress(String progressMessage) {
		if (log.isTraceEnabled()) {
			log.trace("Progress: " + progressMessage);
		}
		if (this.progress != null) {
			this.progress.reportProgress(progressMessage);
		}
	}

	/**
	 * Streaming-read from source XML.
	 *
	 * @throws IOException
	 * @throws KgifReadWriteException
	 */
	@SuppressWarnings("null")
	public void read() throws KgifReadWriteException, IOException {
		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		// do not resolve external entities
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader xmlreader = null;
		try {
			xmlreader = xmlInputFactory.createXMLStreamReader(reader);
			// skip document start junk
			XmlReaderTools.skipEvents(xmlreader, XMLEvent.DTD, XMLEvent.START_DOCUMENT, XMLEvent.COMMENT,
					XMLEvent.PROCESSING_INSTRUCTION);
			entityHandler.onDocumentStart(ioContext(xmlreader));
			progress("Found document start");
			// skip until header
			XmlReaderTools.skipUntilElementStart(xmlreader, null, "header");
			// Header block
			Header header = unmarshaller.unmarshal(xmlreader, Header.class).getValue();
			// The context's location is taken after the header element has been consumed.
			entityHandler.onHeader(ioContext(xmlreader), header);
			progress("Parsed header");
			// Graph block
			XmlReaderTools.skipUntilElementStart(xmlreader, null, "graph");
			progress("Graph start");
			// read node+ or link+
			XmlReaderTools.skipUntilEvent(xmlreader, XMLEvent.START_ELEMENT);
			// The first start element inside graph is checked for optional metadata; without it
			// onGraphStart still fires, but with null.
			if ("metadata".equals(xmlreader.getLocalName())) {
				Metadata metadata = unmarshaller.unmarshal(xmlreader, Metadata.class).getValue();
				if (log.isTraceEnabled()) {
					log.trace("Now at " + xmlreader.getLocation().getLineNumber() + ":"
							+ xmlreader.getLocation().getColumnNumber() + " = "
							+ xmlreader.getLocation().getCharacterOffset());
				}
				entityHandler.onGraphStart(ioContext(xmlreader), metadata);
			} else {
				entityHandler.onGraphStart(ioContext(xmlreader), null);
			}
			// Counters are long so very large graphs do not overflow them.
			long nodes = 0;
			long links = 0;
			long properties = 0;
			String name = "";
			{
				do {
					// Set when any one counter reaches a multiple of 1000, e.g. at the 1000th link
					// even if only 437 nodes were read.
					boolean stats = false;
					if (log.isTraceEnabled()) {
						log.trace("Parsing at line:col " + ioContext(xmlreader) + " = char "
								+ xmlreader.getLocation().getCharacterOffset());
					}
					// When no further matching start element is found, the loop ends and name
					// keeps its previous value.
					if (XmlReaderTools.skipUntilElementStart(xmlreader, "graph", "node", "link", "property")) {
						name = xmlreader.getLocalName();
					} else {
						break;
					}
					if (name.equals("node")) {
						// JAXB consumes the whole element and leaves the stream just past its end
						// tag, so the next search starts after this entity.
						JAXBElement<Node> unNode = unmarshaller.unmarshal(xmlreader, Node.class);
						Node node = unNode.getValue();
						entityHandler.onNode(ioContext(xmlreader), node);
						nodes++;
						if (nodes % 1000 == 0) {
							stats = true;
						}
					} else if (name.equals("link")) {
						Link link = unmarshaller.unmarshal(xmlreader, Link.class).getValue();
						entityHandler.onLink(ioContext(xmlreader), link);
						links++;
						if (links % 1000 == 0) {
							stats = true;
						}
					} else {
						// Every other name is handled as a property; the assert checks that only
						// when assertions are enabled.
						assert name.equals("property");
						Property property = unmarshaller.unmarshal(xmlreader, Property.class).getValue();
						entityHandler.onProperty(ioContext(xmlreader), property);
						properties++;
						if (properties % 1000 == 0) {
							stats = true;
						}
					}
					if (stats) {
						progress("Read " + nodes + " nodes, " + links + " links, and " + properties + " properties "
								+ " ...");
					}
				} while (name.equals("node") || name.equals("link") || name.equals("property"));
			}
			// The graph is closed before the document end is reported, keeping the handler's
			// callback order fixed.
			XmlReaderTools.skipUntilElementEnd(xmlreader, "graph");
			progress("Graph end");
			entityHandler.onGraphEnd(ioContext(xmlreader));

			progress("Document end");
			entityHandler.onDocumentEnd(ioContext(xmlreader));
			// This final summary is printed once per read no matter how the counts divide by 1000.
			progress("Read " + nodes + " nodes, " + links + " links, and " + properties + " properties");
			xmlreader.close();
		} catch (XMLStreamException e) {
			// The location always carries the "beforeDocumentStart/" prefix, e.g.
			// "beforeDocumentStart/40:3", wherever in the stream the error happened.
			throw new KgifReadWriteException("Internal Error", "beforeDocumentStart/" + parseLocation(e), e);
		} catch (JAXBException e) {
			// Uses the stream's current position, or "n/a" if the stream reader was never created.
			throw new KgifReadWriteException("Internal Error", xmlreader != null ? parseLocation(xmlreader.getLocation()) : "n/a", e);
		}
	}

	/**
	 * Should be called only once.
	 *
	 * @param r
	 * @throws JAXBException
	 */
	private void setReader(Reader r) throws JAXBException {
		JAXBContext context;
		// Built from the Kgif root class so the context can unmarshal Header, Node, Link, Property
		// and Metadata elements.
		context = JAXBContext.newInstance(Kgif.class);
		this.unmarshaller = context.createUnmarshaller();

		this.reader = r;
	}

	@Override
	public void close() throws IOException {
		// The handler is closed first; if that throws, the Reader is not closed.
		entityHandler.close();
		reader.close();
	}

	public void setProgressHandler(IStreamProcessProgressReporter progress) {
		// Sets the same field that IIoContext.setProgressReporter writes.
		this.progress = progress;
	}

	public void setSourceName(String sourceFileName) {
		this.sourceName = sourceFileName;
	}

}
