/*
 * Base for indexes that store their data in a TextIndex of item IDs and register with an
 * IndexManager, which hands back the IndexState that decides when the index is computed. Read
 * methods first call ensureIsComputed so the state can build the index before answering, while
 * clear and setSerializableState act on the text index directly. Serialization hands out the text
 * index's internal trie root node, and restoring expects that same node type back.
 */
package de.dalsano.mybase.model.search;

import de.dalsano.itemset.index.ICanSerialize;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.textsearch.text.TextIndex;

import java.io.Serializable;

import org.xydra.base.XId;
import org.xydra.index.impl.trie.SmallTrieStringMapSetIndex;

public abstract class AbstractIndexOnTextIndex implements IItemSetManagedIndex, ICanSerialize {
	
	protected TextIndex<XId> textIndex;
	private final IndexState indexState;
	
	public AbstractIndexOnTextIndex(IndexManager indexManager, TextIndex<XId> textIndex, XId id, String label) {
		this.textIndex = textIndex;
		this.indexState = indexManager.register(this, id, label);
	}
	
	@Override
	public void clear() {
		this.textIndex.clear();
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
	public Serializable getSerializableState() {
		ensureIsComputed(null);
		return this.textIndex.getInternalIndexState();
	}
	
	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);
		return this.textIndex.isEmpty();
	}
	
	@Override
	public void setSerializableState(Serializable serializableState) {
		// A state of any other type fails here with a ClassCastException.
		this.textIndex.setInternalIndexState((SmallTrieStringMapSetIndex.Node)serializableState);
	}
	
	@Override
	public int size() {
		ensureIsComputed(null);
		return this.textIndex.size();
	}
	
}
