/*
 * Base for importers that parse an RDF serialization and pass the result to an entity handler
 * through one shared RdfHandler2Kgif bridge. The constructor builds the bridge, named after the
 * subclass's file format, and clears it. transformToEntityHandler gives the bridge the caller's
 * progress reporter and entity handler, runs the subclass's read, then closes the source. Parse
 * problems reported by the parser are logged. convertToKgif1_1_0 runs the inherited transform into
 * an in-memory sink and returns that sink as a repeatable source.
 */
package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.io.IStreamProcessProgressReporter;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IRepeatableStreamSource;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.impl.AbstractImporterToEntityHandler;
import com.valtevex.kgif.io.common.impl.MemorySinkToSource;
import com.valtevex.kgif.v1_1_0.IEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;

import org.openrdf.rio.ParseErrorListener;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Import from an RDF serialization.
 */
public abstract class AbstractRdfImporter extends AbstractImporterToEntityHandler implements IKgifStreamImporter {

	private static final Logger log = LoggerFactory.getLogger(AbstractRdfImporter.class);

	/**
	 * Shared by every read call of this importer; subclasses register it as the parser's RDF
	 * handler.
	 */
	protected RdfHandler2Kgif rdfHandler2Kgif;

	/**
	 * Logs each error, fatal error and warning with its line and column and never throws.
	 */
	protected final ParseErrorListener parseErrorListener = new ParseErrorListener() {

		@Override
		public void error(final String msg, final int lineNo, final int colNo) {
			log.error(msg + " in input file at " + lineNo + ":" + colNo);
		}

		@Override
		public void fatalError(final String msg, final int lineNo, final int colNo) {
			log.error("FATAL: " + msg + " at input file " + lineNo + ":" + colNo);
		}

		@Override
		public void warning(final String msg, final int lineNo, final int colNo) {
			log.warn(msg + " at input file " + lineNo + ":" + colNo);
		}

	};

	@Override
	public void transformToEntityHandler(IStreamSource source, IEntityHandler entityHandler, IoProgressReporter iop) throws IOException {

		// we simply reuse our RDF-KGIF bridge but set a different output
		this.rdfHandler2Kgif.setProgressReporter(iop);
		// The entity handler is assigned after clear, so the bridge writes to this call's handler.
		clear();
		this.rdfHandler2Kgif.entityHandler = entityHandler;

		// actual read
		read(source, entityHandler, iop);

		source.close();
	}

	/**
	 * Dispatch to low-level library call, do not call rdfHandler2Kgif.endRDF as this
	 * is done by the caller.
	 * 
	 * @param eh
	 * @param iop
	 * @throws IOException
	 */
	public abstract void read(IStreamSource inputSource, IEntityHandler eh, IoProgressReporter iop) throws IOException;

	/**
	 * getFileFormat is called here, before subclass fields are initialised, so overrides must not
	 * depend on instance state.
	 */
	public AbstractRdfImporter(IStreamProcessProgressReporter progress) {
		this.rdfHandler2Kgif = new RdfHandler2Kgif(getFileFormat().getFormatName(), progress);
		clear();
	}

	public void clear() {
		this.rdfHandler2Kgif.clear();
	}

	@Override
	public IRepeatableStreamSource convertToKgif1_1_0(IRepeatableStreamSource source, IoProgressReporter iop) throws IOException {
		// The in-memory sink collects the KGIF output so it can be read back as a source.
		MemorySinkToSource mss = new MemorySinkToSource("rdf-import");
		transform(source, mss, iop);
		return mss;
	}

}
