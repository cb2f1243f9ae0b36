/*
 * Runs a list of sub-queries one after another as one query, either lazily through a cascaded
 * iterator or eagerly into a set that merges duplicates. A result limit is pushed to every
 * sub-query already appended and, through appendSubQuery, to later ones, so setMaxResults and
 * appendSubQuery may be called in either order.
 */
package de.dalsano.mybase.model.search;

import com.google.common.base.Joiner;

import de.dalsano.textsearch.query.IQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xydra.index.iterator.ClosableIterator;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;

public class ConcatQuery<V,Q extends IQuery<V>> implements IQuery<V> {
	
	protected List<Q> subQueries = new ArrayList<Q>();
	/**
	 * -1 means no limit; any value of zero or more enables it.
	 */
	private int maxResults = -1;
	
	public void appendSubQuery(Q subQuery) {
		this.subQueries.add(subQuery);
		if(this.maxResults >= 0) {
			subQuery.setMaxResults(this.maxResults);
		}
	}
	
	@Override
	public Set<V> executeToSet() {
		Set<V> result = new HashSet<V>();
		for(IQuery<V> subQuery : this.subQueries) {
			ClosableIterator<V> subIt = subQuery.execute();
			while(subIt.hasNext()) {
				V v = subIt.next();
				result.add(v);
				// The check runs after each add, so a limit of 0 still returns one value. Example
				// with a limit of 3 and sub-queries yielding {a,b} and {b,c}: the set reaches a,b,
				// stays at two on the repeated b, then stops at c with the second iterator closed
				// early.
				if(this.maxResults >= 0 && result.size() >= this.maxResults) {
					subIt.close();
					return result;
				}
			}
			subIt.close();
		}
		return result;
	}
	
	@Override
	public ClosableIterator<V> execute() {
		return Iterators.cascade(this.subQueries.iterator(), new ITransformer<Q,Iterator<V>>() {
			
			@Override
			public Iterator<V> transform(Q in) {
				return in.execute();
			}
		});
	}
	
	@Override
	public IQuery<V> setMaxResults(int maxResults) {
		this.maxResults = maxResults;
		for(IQuery<V> subQuery : this.subQueries) {
			subQuery.setMaxResults(maxResults);
		}
		return this;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ConcatQuery with subQueries: {");
		Joiner.on("}, {").appendTo(b, this.subQueries);
		b.append("}");
		return b.toString();
	}
	
}
