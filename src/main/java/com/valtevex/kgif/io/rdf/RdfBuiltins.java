/*
 * Dumps the RDFS built-ins of OpenRDF into a KGIF XML resource file. An empty in-memory store
 * wrapped in a forward-chaining RDFS inferencer supplies the axiomatic statements. Its namespaces
 * and all its statements, inferred ones included, are streamed through an RdfHandler2Kgif into a
 * WritingEntityHandler. startRDF must come before the namespaces and statements, and endRDF comes
 * last.
 */
package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.v1_1_0.write.WritingEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.texthtml.text.Unicodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import org.openrdf.model.Namespace;
import org.openrdf.model.Statement;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.sail.inferencer.fc.ForwardChainingRDFSInferencer;
import org.openrdf.sail.memory.MemoryStore;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class RdfBuiltins {

	private static final Logger log = LoggerFactory.getLogger(RdfBuiltins.class);

	/**
	 * Dump built-ins available in OpenRDF / Sesame
	 * 
	 * @throws RepositoryException
	 * @throws RDFHandlerException
	 * @throws IOException
	 */
	public static void dumpOpenRdfBuiltinsToFile() throws RepositoryException, RDFHandlerException, IOException {
		// The store starts empty, so every statement returned later comes from the inferencer's
		// axioms.
		Repository repo = new SailRepository(new ForwardChainingRDFSInferencer(new MemoryStore()));
		repo.initialize();


		// This relative path resolves against the working directory; mkdirs creates the missing
		// folders.
		File f = new File("src/main/resources/rdfs-openrdf/items.kgif.xml");
		f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		Writer w = new OutputStreamWriter(fos, Unicodes.UTF8);

		final RdfHandler2Kgif handler = new RdfHandler2Kgif("rdfs-builtins", null);
		handler.entityHandler = new WritingEntityHandler(w);
		handler.sourceName = "RdfBuiltins via OpenRDF.ForwardChainingRDFSInferencer";
		// Progress messages go to this class's logger at info level.
		handler.setProgressReporter(IoProgressReporter.createOnLogInfo(log));

		handler.startRDF();
		RepositoryConnection conn = repo.getConnection();
		// The default prefixes are set on the connection so the namespace loop below also passes
		// them to the handler.
		for (Map.Entry<String, String> e : RdfCommon.NS_MAP_DEFAULTS.entrySet()) {
			conn.setNamespace(e.getKey(), e.getValue());
		}

		// copy all namespaces
		RepositoryResult<Namespace> nsIt = conn.getNamespaces();
		while (nsIt.hasNext()) {
			final Namespace ns = nsIt.next();
			handler.handleNamespace(ns.getPrefix(), ns.getName());
		}

		// copy all statements
		RepositoryResult<Statement> it = conn.getStatements(null, null, null, true);
		while (it.hasNext()) {
			final Statement s = it.next();
			handler.handleStatement(s);
		}
		conn.close();

		handler.endRDF();
	}

}
