package de.dalsano.ksource.impl.jspwiki;

import de.dalsano.cmodel.fact.CFactSink;
import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.io.CExternal;

/**
 * Synchronise with the JspWiki data (top) source / facet. All operations are
 * currently no-ops.
 * 
 */
public class JspWikiExternal implements CExternal {

	@Override
	public void readExternalAndWriteToFactSink(CFactSink sink) {
		// FIXME read text files and metadata files
	}

	@Override
	public void readExternalSinceAndWriteToFactSink(long utcChangeDate, CFactSink sink) {
		// FIXME not implemented
	}

	@Override
	public void readFactSourceAndWriteBackToExternal(CFactSource source) {
		// FIXME write wiki files and metadata
	}

}
