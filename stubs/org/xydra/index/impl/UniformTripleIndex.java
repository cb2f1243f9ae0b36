/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.Serializable;
import java.util.Iterator;

import org.xydra.index.IEntrySet;
import org.xydra.index.IMapSetIndex;
import org.xydra.index.ITripleIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.EqualsConstraint;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.index.query.Wildcard;

/**
 * A {@link ITripleIndex} kept in a single s -> p -> set(o) index. Queries with a known subject
 * are look-ups; the others scan the subjects.
 *
 * @param <K> subject type
 * @param <L> predicate type
 * @param <M> object type
 */
public class UniformTripleIndex<K, L, M> implements ITripleIndex<K, L, M>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return a wildcard for null, else an equals-constraint
	 */
	static <T> Constraint<T> toConstraint(final T t) {
		return t == null ? new Wildcard<T>() : new EqualsConstraint<T>(t);
	}

	/** KeyKeyEntryTuple is an ITriple, so the iterator can be seen as one of ITriple. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <K, L, M> Iterator<ITriple<K, L, M>> asTriples(
			final Iterator<KeyKeyEntryTuple<K, L, M>> it) {
		return (Iterator)it;
	}

	protected final MapMapSetIndex<K, L, M> spo = MapMapSetIndex.createWithFastSets();

	@Override
	public void clear() {
		this.spo.clear();
	}

	@Override
	public boolean contains(final Constraint<K> c1, final Constraint<L> c2, final Constraint<M> c3) {
		return getTriples(c1, c2, c3).hasNext();
	}

	@Override
	public boolean contains(final K s, final L p, final M o) {
		if(s != null && p != null && o != null) {
			final IEntrySet<M> os = this.spo.lookup(s, p);
			return os != null && os.contains(o);
		}
		return contains(toConstraint(s), toConstraint(p), toConstraint(o));
	}

	@Override
	public boolean deIndex(final K s, final L p, final M o) {
		return this.spo.deIndex(s, p, o);
	}

	@Override
	public String dump() {
		final StringBuilder b = new StringBuilder();
		final Iterator<ITriple<K, L, M>> it = getTriples(new Wildcard<K>(), new Wildcard<L>(),
				new Wildcard<M>());
		while(it.hasNext()) {
			b.append(it.next()).append("\n");
		}
		return b.toString();
	}

	@Override
	public Iterator<M> getObjects_SPX(final K s, final L p) {
		final IEntrySet<M> os = this.spo.lookup(s, p);
		return os == null ? Iterators.<M>none() : os.iterator();
	}

	@Override
	public Iterator<M> getObjects_XXX() {
		return Iterators.distinct(Iterators.transform(getTriples((K)null, null, null),
				TripleUtils.<K, L, M>transformer_o()));
	}

	@Override
	public Iterator<L> getPredicates_SXO(final K s, final M o) {
		return Iterators.distinct(Iterators.transform(getTriples(s, null, o),
				TripleUtils.<K, L, M>transformer_p()));
	}

	@Override
	public Iterator<L> getPredicates_SXX(final K s) {
		final IMapSetIndex<L, M> pos = this.spo.lookup(s);
		return pos == null ? Iterators.<L>none() : pos.keyIterator();
	}

	@Override
	public Iterator<L> getPredicates_XXX() {
		return Iterators.distinct(Iterators.transform(getTriples((K)null, null, null),
				TripleUtils.<K, L, M>transformer_p()));
	}

	@Override
	public Iterator<K> getSubjects_XPO(final L p, final M o) {
		return Iterators.distinct(Iterators.transform(getTriples(null, p, o),
				TripleUtils.<K, L, M>transformer_s()));
	}

	@Override
	public Iterator<K> getSubjects_XXX() {
		return this.spo.keyIterator();
	}

	@Override
	public Iterator<ITriple<K, L, M>> getTriples(final Constraint<K> c1, final Constraint<L> c2,
			final Constraint<M> c3) {
		return asTriples(this.spo.tupleIterator(c1, c2, c3));
	}

	@Override
	public Iterator<ITriple<K, L, M>> getTriples(final K s, final L p, final M o) {
		return getTriples(toConstraint(s), toConstraint(p), toConstraint(o));
	}

	@Override
	public boolean index(final K s, final L p, final M o) {
		return this.spo.index(s, p, o);
	}

	@Override
	public boolean isEmpty() {
		return this.spo.isEmpty();
	}

	@Override
	public String toString() {
		return dump();
	}

}
