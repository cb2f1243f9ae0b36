/*
 * Keeps a separate TextIndex per named bucket, so values can be indexed under different text
 * fields and searched in one or several of them. Buckets are created from the constructor's names,
 * and updates, longest-match lookups and queries pick a bucket by name. A query over several
 * buckets is built from one sub-query per bucket, concatenated in the order the names are given.
 */
package de.dalsano.mybase.model.search;

import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.textsearch.text.ITextQuery;
import de.dalsano.textsearch.text.TextIndex;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xydra.index.IIndex;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.query.Pair;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class BucketTextIndex<V extends Serializable> implements IIndex, ICanDebug {
	
	private final Map<String, TextIndex<V>> bucketMap;
	
	/**
	 * @param bucketNames at least one. They are not allowed to change during the lifetime of this index.
	 */
	public BucketTextIndex(String... bucketNames) {
		assert bucketNames != null;
		assert bucketNames.length >= 1;
		this.bucketMap = new HashMap<String,TextIndex<V>>();
		for(int i = 0; i < bucketNames.length; i++) {
			// getOrCreateBucket reuses an existing bucket, so a name repeated in the arguments
			// yields a single bucket.
			getOrCreateBucket(bucketNames[i]);
		}
	}
	
	@Override
	public void clear() {
		for(TextIndex<V> textIndex : this.bucketMap.values()) {
			textIndex.clear();
		}
	}
	
	@Override
	public boolean isEmpty() {
		for(TextIndex<V> textIndex : this.bucketMap.values()) {
			if(!textIndex.isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	private static final Logger log = LoggerFactory.getLogger(BucketTextIndex.class);
	
	@Override
	public String dump() {
		// Logs the bucket contents at info level instead of returning them; the returned string is
		// always empty.
		log.info(toDebugString());
		return "";
	}
	
	@Override
	public String toDebugString() {
		StringBuffer buf = new StringBuffer();
		for(Map.Entry<String,TextIndex<V>> e : this.bucketMap.entrySet()) {
			buf.append("=== Bucket '" + e.getKey() + "' ===\n");
			buf.append(e.getValue().toDebugString());
		}
		return buf.toString();
	}
	
	/**
	 * @param oldString value to deindex
	 * @param newString value to index
	 * @param id the item ID
	 */
	public void updateIndex(String oldString, String newString, V id, String bucketName) {
		// An unknown bucket name trips the assertion in getBucket; with assertions off it ends in
		// a NullPointerException here.
		getBucket(bucketName).updateIndexText(oldString, newString, id);
	}
	
	TextIndex<V> getBucket(String bucketName) {
		TextIndex<V> textIndex = this.bucketMap.get(bucketName);
		assert textIndex != null : "Found no bucket names '" + bucketName + "'";
		return textIndex;
	}
	
	public Pair<Integer,Set<V>> getLongestMatch(String text, int start, String bucketName) {
		// Reads the map directly rather than through getBucket, so an unknown name gives a
		// NullPointerException without the assertion message.
		return this.bucketMap.get(bucketName).getLongestMatch(text, start);
	}
	
	public ITextQuery<V> createQuery(String queryPhrase, IFilter<V> optionalValueFilter, boolean prefixMatch, String ... bucketNames) {
		assert bucketNames != null;
		assert bucketNames.length >= 1;
		
		// special shortcut for only one bucket
		if(bucketNames.length == 1) {
			TextIndex<V> textIndex = getBucket(bucketNames[0]);
			// With one bucket the caller's prefixMatch choice is honoured and no wrapper query is
			// created.
			return textIndex.createTextQuery(queryPhrase, optionalValueFilter, prefixMatch);
		}
		
		// multiple buckets
		ConcatMultiBucketTextQuery<V> multiQuery = new ConcatMultiBucketTextQuery<V>();
		for(String bucketName : bucketNames) {
			TextIndex<V> textIndex = getBucket(bucketName);
			// sub-queries over multiple buckets always use prefix matching
			ITextQuery<V> subQuery = textIndex.createTextQuery(queryPhrase, optionalValueFilter, prefixMatch || true);
			// Sub-queries are appended in the order of bucketNames, so execute() yields results
			// from earlier buckets first.
			multiQuery.appendSubQuery(subQuery);
		}
		return multiQuery;
	}
	
	public TextIndex<V> getOrCreateBucket(String bucketName) {
		TextIndex<V> textIndex = this.bucketMap.get(bucketName);
		// On a miss a new empty TextIndex is stored under the name; later calls with the same name
		// return that same instance.
		if(textIndex == null) {
			textIndex = new TextIndex<V>();
			this.bucketMap.put(bucketName, textIndex);
		}
		return textIndex;
	}
	
}
