/*
 * Exports to N-Triples by giving the base RDF exporter the N-Triples file format and a new
 * N-Triples writer factory.
 */
package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IKgifExporter;

import org.openrdf.rio.RDFWriterFactory;
import org.openrdf.rio.ntriples.NTriplesWriterFactory;

public class NTriplesExporter extends AbstractRdfExporter implements IKgifExporter {

	@Override
	public FileFormat getFileFormat() {
		return RdfCommon.FILEFORMAT_RDF_NTRIPLES;
	}

	@Override
	protected RDFWriterFactory getWriterFactory() {
		return new NTriplesWriterFactory();
	}

}
