/*
 * Imports N-Triples by running the RDF library's N-Triples parser over the source's reader. Parsed
 * statements go to the inherited bridge, and parse problems go to the inherited logging listener.
 */
package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.v1_1_0.IEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;
import java.io.Reader;

import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.RDFParseException;
import org.openrdf.rio.ntriples.NTriplesParser;

public class NTriplesImporter extends AbstractRdfImporter implements IKgifStreamImporter {

	public NTriplesImporter() {
		// No stream progress reporter is passed to the bridge.
		super(null);
	}

	@Override
	public FileFormat getFileFormat() {
		return RdfCommon.FILEFORMAT_RDF_NTRIPLES;
	}

	@Override
	public void read(final IStreamSource source, IEntityHandler eh, IoProgressReporter iop) throws IOException {
		// Clears again so a direct call to read also starts from an empty bridge.
		clear();

		final NTriplesParser parser = new NTriplesParser();
		parser.setRDFHandler(this.rdfHandler2Kgif);
		parser.setParseErrorListener(this.parseErrorListener);
		// Asks the parser to verify the data it reads.
		parser.setVerifyData(true);

		// N-Triples uses absolute IRIs, so an empty base URI is passed.
		final String baseURI = "";
		try (Reader reader = source.getReader()) {
			parser.parse(reader, baseURI);
		} catch (RDFParseException e) {
			// Parse and handler errors are rethrown unchecked; try-with-resources still closes the
			// reader.
			throw new RuntimeException("Error", e);
		} catch (RDFHandlerException e) {
			throw new RuntimeException("Error", e);
		}
	}

	@Override
	public String getLabel() {
		return "RDF/N-Triples Importer";
	}

}
