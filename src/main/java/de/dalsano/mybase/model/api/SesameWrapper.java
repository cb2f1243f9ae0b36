/*
 * Mirrors the item set's triples and property values into an in-memory Sesame RDF repository so
 * they can be queried with SPARQL. create runs the private constructor, which registers the
 * instance with the IndexManager under "_sesameIndex". It then initializes a MemoryStore
 * repository and opens the single connection that every other method uses. The IndexManager drives
 * the onTriple and onProperty callbacks: triples become URI-only statements, and property values
 * become statements with a string literal object. isEmpty, size and query first call
 * ensureIsComputed so the index state is computed before the store is read.
 */
package de.dalsano.mybase.model.api;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.index.IItemSetPropertyIndex;
import de.dalsano.itemset.index.IItemSetTripleIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;

import org.openrdf.model.Literal;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQuery;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.sail.memory.MemoryStore;
import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.core.XX;
import org.xydra.index.IIndex;

/**
 * Provides a {@link RepositoryConnection} for semantic querying by
 * SPARQL-query.
 */
public class SesameWrapper implements IIndex, IItemSetPropertyIndex, IItemSetTripleIndex {

	/**
	 * Namespace put before every XId when it becomes a URI; toUri and toXId are inverse over it,
	 * so changing it changes every stored subject, predicate and object.
	 */
	public static final String PREFIX = "xydra://";

	public static SesameWrapper create(EventBus eventBus, IndexManager indexManager) {
		SesameWrapper sw = new SesameWrapper(indexManager);
		// The connection is only obtained after initialize succeeds, and any RepositoryException
		// is rethrown unchecked, so create either returns a usable wrapper or throws.
		sw.repo = new SailRepository(new MemoryStore());
		try {
			sw.repo.initialize();
			sw.con = sw.repo.getConnection();
		} catch(RepositoryException e) {
			throw new RuntimeException("Error", e);
		}
		return sw;
	}

	public static boolean isXid(String s) {
		return s.startsWith(PREFIX);
	}

	public static XId toXId(String uriStr) {
		assert uriStr.startsWith(PREFIX);
		String idStr = uriStr.substring(PREFIX.length());
		XId id = Base.toId(idStr);
		return id;
	}

	private RepositoryConnection con;

	private final ValueFactory factory = ValueFactoryImpl.getInstance();

	private Repository repo;

	private final IndexState indexState;

	private SesameWrapper(IndexManager indexManager) {
		this.indexState = indexManager.register(this, Base.toId("_sesameIndex"), "Semantic Query Index");
	}

	@Override
	public void clear() {
		try {
			this.con.clear();
		} catch(RepositoryException e) {
			throw new RuntimeException("Error", e);
		}
	}

	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);
		try {
			return this.con.isEmpty();
		} catch(RepositoryException e) {
			throw new RuntimeException("Error", e);
		}
	}

	public TupleQueryResult query(String sparqlQueryStr) throws RepositoryException, MalformedQueryException,
	        QueryEvaluationException {
		ensureIsComputed(null);
		TupleQuery tupleQuery;
		// Prepares and evaluates the SPARQL string on the shared connection; parse and evaluation
		// errors surface as the declared checked exceptions instead of being wrapped.
		tupleQuery = this.con.prepareTupleQuery(QueryLanguage.SPARQL, sparqlQueryStr);
		TupleQueryResult result = tupleQuery.evaluate();
		return result;
	}

	@Override
	public int size() {
		ensureIsComputed(null);
		try {
			return (int)this.con.size();
		} catch(RepositoryException e) {
			throw new RuntimeException("Error", e);
		}
	}

	private Statement toSesameStmt(XId s, XId p, XId o) {
		URI sURI = toUri(s);
		URI pURI = toUri(p);
		URI oURI = toUri(o);

		Statement sesameStmt = this.factory.createStatement(sURI, pURI, oURI);
		return sesameStmt;
	}

	public URI toUri(XId xid) {
		assert xid != null;
		return this.factory.createURI(PREFIX, xid.toString());
	}

	@Override
	public void onPropertyAdd(IProperty property, CBrowserRenderableContent newContent) throws RepositoryException {
		assert property.getWritableContent().getContentValue() != null;

		String newContentStr = newContent.getContentAsString();
		// A content value with no string form adds nothing, so such properties never show up in
		// SPARQL results.
		if(newContentStr != null) {

			URI s = toUri(property.getSourceEntityId());
			URI p = toUri(property.getPropertyKey());
			Literal oLit = this.factory.createLiteral(newContentStr);
			Statement sesameStmt = this.factory.createStatement(s, p, oLit);

			this.con.add(sesameStmt);
		}
	}

	@Override
	public void onPropertyRemove(IProperty property, CBrowserRenderableContent oldContent) throws RepositoryException {
		assert property.getWritableContent().getContentValue() != null;

		// The literal must come from the same string used at add time, otherwise remove matches no
		// statement and the old value stays in the store.
		String oldContentStr = oldContent.getContentAsString();
		if(oldContentStr != null) {

			URI s = toUri(property.getSourceEntityId());
			URI p = toUri(property.getPropertyKey());
			Literal oLit = this.factory.createLiteral(oldContentStr);
			Statement sesameStmt = this.factory.createStatement(s, p, oLit);

			this.con.remove(sesameStmt);
		}
	}

	@Override
	public void onPropertyChange(IProperty property, CBrowserRenderableContent oldContent, CBrowserRenderableContent newContent) throws RepositoryException {
		URI s = toUri(property.getSourceEntityId());
		URI p = toUri(property.getPropertyKey());

		// remove old
		{
			// Old is removed before new is added: if both strings are equal, e.g. "x" to "x", this
			// order leaves the statement present, while adding first and removing second would
			// delete it.
			String oldContentStr = oldContent.getContentAsString();
			if(oldContentStr != null) {
				Literal oLit = this.factory.createLiteral(oldContentStr);
				Statement sesameStmt = this.factory.createStatement(s, p, oLit);

				this.con.remove(sesameStmt);
			}
		}

		// add new
		{
			String newContentStr = newContent.getContentAsString();
			if(newContentStr != null) {
				Literal oLit = this.factory.createLiteral(newContentStr);
				Statement sesameStmt = this.factory.createStatement(s, p, oLit);

				this.con.add(sesameStmt);
			}
		}
	}

	@Override
	public void onTripleAdd(XId s, XId p, XId o) throws RepositoryException {
		Statement sesameStmt = toSesameStmt(s, p, o);

		this.con.add(sesameStmt);
	}

	@Override
	public void onTripleRemove(XId s, XId p, XId o) throws RepositoryException {
		Statement sesameStmt = toSesameStmt(s, p, o);

		this.con.remove(sesameStmt);
	}

	/**
	 * Delegates to the IndexState obtained at registration, which decides whether a recomputation
	 * must run before reads.
	 */
	@Override
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		return this.indexState.ensureIsComputed(indexProgress);
	}

	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}

	@Override
	public String getStats() {
		return "no stats yet";
	}

	@Override
	public XId getId() {
		return XX.toId("_sesameIndex");
	}
}
