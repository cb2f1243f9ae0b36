/*
 * Imports RDF/XML from a stream source into KGIF entities using the Rio RDFXMLParser, which feeds
 * the handler and error listener inherited from AbstractRdfImporter. Each read clears inherited
 * state, then builds a fresh parser with a custom SAX reader and a fixed base URI before parsing.
 */
package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.v1_1_0.IEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;
import java.io.Reader;

import info.aduna.xml.XMLReaderFactory;

import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.RDFParseException;
import org.openrdf.rio.helpers.XMLParserSettings;
import org.openrdf.rio.rdfxml.RDFXMLParser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RdfXmlImporter extends AbstractRdfImporter implements
		IKgifStreamImporter {

	public RdfXmlImporter() {
		super(null);
	}

	@Override
	public FileFormat getFileFormat() {
		return RdfCommon.FILEFORMAT_RDF_XML;
	}

	@Override
	public void read(IStreamSource source, IEntityHandler entityHandler,
			IoProgressReporter progressReporter) throws IOException {
		// Resets inherited state first, because the same handler and listener fields are reused on
		// every read.
		this.clear();

		// note: this system property is JVM-wide
		System.setProperty("org.xml.sax.driver",
				"org.apache.xerces.parsers.SAXParser");
		RDFXMLParser parser = new RDFXMLParser();
		parser.setRDFHandler(this.rdfHandler2Kgif);
		parser.setParseErrorListener(this.parseErrorListener);
		parser.setVerifyData(true);

		// Relative URIs in the document are resolved against this base.
		String baseUri = RdfCommon._DWZ_NS_EXPANSION;
		try (Reader reader = source.getReader()) {
			// the raised entity expansion limit holds for this reader alone, not JVM-wide
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			xmlReader.setProperty("jdk.xml.entityExpansionLimit", "1000000");
			// The configured reader must be installed before parse so the parser uses it instead
			// of creating its own.
			parser.getParserConfig().set(XMLParserSettings.CUSTOM_XML_READER, xmlReader);

			parser.parse(reader, baseUri);

		} catch (SAXException e) {
			// Reader setup failures become an IOException, while parse and handler errors become
			// unchecked exceptions.
			throw new IOException(e);
		} catch (RDFParseException e) {
			throw new RuntimeException("Error", e);
		} catch (RDFHandlerException e) {
			throw new RuntimeException("Error", e);
		}
	}

	@Override
	public String getLabel() {
		return "RDF/XML Importer";
	}
}
