/*
 * Exports KGIF as RDF/XML by giving AbstractRdfExporter the RDF/XML file format from RdfCommon and
 * a pretty-printing RDF/XML writer factory.
 */
package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IKgifExporter;

import org.openrdf.rio.RDFWriterFactory;
import org.openrdf.rio.rdfxml.util.RDFXMLPrettyWriterFactory;

public class RdfXmlExporter extends AbstractRdfExporter implements
		IKgifExporter {

	@Override
	public FileFormat getFileFormat() {
		return RdfCommon.FILEFORMAT_RDF_XML;
	}

	@Override
	protected RDFWriterFactory getWriterFactory() {
		return new RDFXMLPrettyWriterFactory();
	}
}
