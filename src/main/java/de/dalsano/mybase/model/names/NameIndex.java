package de.dalsano.mybase.model.names;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.index.ICanSerialize;
import de.dalsano.itemset.index.IItemSetItemIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.textsearch.fragment.FragmentQuery;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.TextIndex;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.index.impl.trie.SmallTrieStringMapSetIndex;
import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A TextIndex for the names of items + some heuristics to avoid indexing names
 * that are unlikely to be searched for.
 *
 */
public class NameIndex implements IItemSetItemIndex, ICanSerialize, Serializable {
	
	/**
	 * Names are stored and queried with the same case-folding flag, so index keys and query keys
	 * agree; changing it on only one side would break lookups.
	 */
	private static final boolean caseMatters = false;
	
	private static final Logger log = LoggerFactory.getLogger(NameIndex.class);
	
	final private TextIndex<XId> textIndex;
	private final IndexState indexState;
	
	public NameIndex(IndexManager indexManager, TextIndex<XId> textIndex) {
		this.textIndex = textIndex;
		this.indexState = indexManager.register(this, Base.toId("_nameIndex"), "Name Index");
	}
	
	private void _deIndexName(String name, XId itemId) {
		assert name != null;
		CanonicalName cn = CanonicalName.create(name);
		String lowercase = cn.getCanonical(caseMatters);
		this.textIndex.deIndexFragment(lowercase, itemId);
	}
	
	private void _indexName(String name, XId itemId) {
		assert name != null;
		CanonicalName cn = CanonicalName.create(name);
		String lowercase = cn.getCanonical(caseMatters);
		this.textIndex.indexFragment(lowercase, itemId);
	}
	
	@Override
	public void clear() {
		this.textIndex.clear();
	}
	
	public void dump() {
		this.textIndex.dump();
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
		return Base.toId("_nameIndex");
	}
	
	/**
	 * @return the length of the longest prefix of text at start that is an
	 *         item's name, together with the IDs of the matching items
	 */
	public Pair<Integer,Set<XId>> getLongestMatchItemContentName(String text, int start) {
		// Queries first force the index to be computed so results never reflect a partially built
		// index.
		ensureIsComputed(null);
		return this.textIndex.getLongestMatch(text, start);
	}
	
	@Override
	public String getStats() {
		return "no stats";
	}
	
	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);
		return this.textIndex.isEmpty();
	}
	
	// TODO avoid updates for changed props
	@Override
	public void onItemChange(final XId itemId, CBrowserRenderableContent oldContent, CBrowserRenderableContent newContent)
	        throws Exception {
		// Null content on either side is passed through as null, meaning the item was added or
		// removed.
		updateNameIndex(oldContent == null ? null : oldContent.getContentAsString(), newContent == null ? null : newContent
		        .getContentAsString(), itemId);
	}
	
	/**
	 * Searches by name, only for top-level names. TODO support common name
	 * (omit organization)
	 *
	 * @param canonicalName
	 *            canonical name of the item
	 *
	 * @return all items that have this name (case-insensitive)
	 */
	public ClosableIterator<XId> searchItemIdsByName(final CanonicalName canonicalName, IContentResolver<XId> contentResolver) {
		ensureIsComputed(null);
		
		FragmentQuery<XId> query = toQuery(canonicalName, contentResolver);
		
		ClosableIterator<XId> it = query.execute();
		return it;
	}
	
	/**
	 * The trie lookup on the canonical key can return items whose fragments merely overlap; the
	 * value filter re-reads each candidate's content and keeps only those whose canonical name
	 * equals the requested one.
	 */
	private FragmentQuery<XId> toQuery(final CanonicalName canonicalName, final IContentResolver<XId> contentResolver) {
		String key = canonicalName.getCanonical(caseMatters);
		FragmentQuery<XId> query = this.textIndex.createFragmentQuery(key, caseMatters);
		
		query.setValueFilter(new IFilter<XId>() {
			
			@Override
			public boolean matches(XId id) {
				String content = contentResolver.getContentAsStringForTextIndexing(id);
				return CanonicalName.isSameCanonicalName(canonicalName, content, caseMatters);
			}
		});
		return query;
	}
	
	public boolean hasItemsWithName(CanonicalName canonicalName, IContentResolver<XId> contentResolver) {
		ensureIsComputed(null);
		FragmentQuery<XId> query = toQuery(canonicalName, contentResolver);
		ClosableIterator<XId> it = query.execute();
		// The iterator is closed right after the first check, since only existence is needed.
		boolean result = it.hasNext();
		it.close();
		return result;
	}
	
	/**
	 * Searches for items with the given name (but in a canonicalized fashion).
	 *
	 * @return the single matching item ID (an exact match is preferred), or
	 *         null if none exists
	 */
	public XId searchSingleItemIdByName(CanonicalName canonicalName, IContentResolver<XId> contentResolver)
	        throws AmbiguousNameException {
		
		ensureIsComputed(null);
		
		// Exact matches compare the raw, non-canonical name, so "Foo" beats "foo" when both
		// canonicalize alike; only when no exact match exists does a single loose match
		// count.
		ClosableIterator<XId> it = searchItemIdsByName(canonicalName, contentResolver);
		assert it != null;
		if(!it.hasNext()) {
			it.close();
			return null;
		}
		
		Set<XId> exactMatches = new HashSet<XId>();
		Set<XId> looseMatches = new HashSet<XId>();
		
		while(it.hasNext()) {
			XId candidateId = it.next();
			String candidateName = contentResolver.getContentAsStringForTextIndexing(candidateId);
			if(canonicalName.getName().equals(candidateName)) {
				exactMatches.add(candidateId);
			} else {
				looseMatches.add(candidateId);
			}
		}
		it.close();
		
		if(exactMatches.size() == 1)
			return exactMatches.iterator().next();
		
		if(exactMatches.isEmpty() && looseMatches.size() == 1)
			return looseMatches.iterator().next();
		
		// Reached when there are several exact matches, or none and several loose ones.
		throw new AmbiguousNameException(canonicalName);
	}
	
	@Override
	public int size() {
		ensureIsComputed(null);
		return this.textIndex.size();
	}
	
	/**
	 * Only strings that CanonicalName accepts as names are indexed; the old name must be
	 * de-indexed before the new one is indexed, so that a rename does not leave the item findable
	 * under both.
	 */
	private void updateNameIndex(String oldContent, String newContent, XId itemId) {
		boolean oldCanBeName = CanonicalName.canBeUsedAsName(oldContent);
		boolean newCanBeName = CanonicalName.canBeUsedAsName(newContent);
		
		if(oldCanBeName) {
			if(newCanBeName) {
				_deIndexName(oldContent, itemId);
				_indexName(newContent, itemId);
			} else {
				_deIndexName(oldContent, itemId);
			}
		} else {
			if(newCanBeName) {
				_indexName(newContent, itemId);
			}
		}
		
	}
	
	@Override
	public Serializable getSerializableState() {
		return this.textIndex.getInternalIndexState();
	}
	
	@Override
	public void setSerializableState(Serializable serializableState) {
		// The stored state must be a trie node produced by getSerializableState, otherwise the
		// cast fails.
		this.textIndex.setInternalIndexState((SmallTrieStringMapSetIndex.Node)serializableState);
	}
	
}
