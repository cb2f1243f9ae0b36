/*
 * Maps each triple to the set of statements built on it, so several statements may share one
 * triple. onStatementAdd and onStatementRemove keep the map in step with the item set. The read
 * methods first call ensureIsComputed, which defers to the IndexState obtained from the
 * IndexManager at construction.
 */
package de.dalsano.itemset.impl;

import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.index.IItemSetStatementIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;

import java.io.Serializable;
import java.util.Iterator;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.index.impl.SerializableMapSetIndex;
import org.xydra.index.query.ITriple;

/**
 * An {@link IItemSetStatementIndex} that maps triples to their statements.
 * 
 */
public class ItemSet_StatementIndex implements Serializable, IItemSetStatementIndex {

	private final XId id;

	private final SerializableMapSetIndex<ITriple<XId, XId, XId>, IStatement> tripleId2statements;

	private final IndexState indexState;

	public ItemSet_StatementIndex(XId itemSetId, IndexManager indexManager) {
		// The id is the item set id plus "-internalStmtIndex"; here the map is created before
		// registering, unlike in the property index.
		this.id = Base.toId(itemSetId + "-internalStmtIndex");
		this.tripleId2statements = SerializableMapSetIndex.createWithSmallEntrySets();
		this.indexState = indexManager.register(this, getId(), "Internal Statement-Index");
	}

	@Override
	public void clear() {
		this.tripleId2statements.clear();
	}

	@Override
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		return this.indexState.ensureIsComputed(indexProgress);
	}

	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}

	@Override
	public XId getId() {
		return this.id;
	}

	public Iterator<IStatement> getStatementsForTriple(ITriple<XId, XId, XId> matchingTriple) {
		// Lookup is by triple equality, so the argument finds statements only if it equals a
		// stored CTriple key.
		ensureIsComputed(null);
		return this.tripleId2statements.valueIterator(matchingTriple);
	}

	@Override
	public String getStats() {
		ensureIsComputed(null);
		// Reports the number of distinct triples, so statements that share a triple count once.
		return "tripleIndex=... tripleId2statements=" + this.tripleId2statements.keySet().size();
	}

	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);
		return this.tripleId2statements.isEmpty();
	}

	@Override
	public void onStatementAdd(IStatement stmt) throws Exception {
		CTriple triple = stmt.getTriple();
		this.tripleId2statements.index(triple, stmt);
	}

	/**
	 * The key is the statement's triple, which this method does not re-read; a change leaves the
	 * stored entry as it is.
	 */
	@Override
	public void onStatementChange(IStatement stmt) throws Exception {
	}

	@Override
	public void onStatementRemove(IStatement stmt) throws Exception {
		CTriple triple = stmt.getTriple();
		this.tripleId2statements.deIndex(triple, stmt);
	}

	@Override
	public int size() {
		ensureIsComputed(null);
		return this.tripleId2statements.size();
	}

}
