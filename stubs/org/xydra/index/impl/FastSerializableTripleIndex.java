/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.util.Iterator;

import org.xydra.index.IEntrySet;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyKeyEntryTuple;

/**
 * A serialisable {@link UniformTripleIndex} that also keeps p -> o -> set(s) and o -> s -> set(p),
 * so every query with at least one known position is a look-up.
 *
 * @param <K> subject type
 * @param <L> predicate type
 * @param <M> object type
 */
public class FastSerializableTripleIndex<K, L, M> extends UniformTripleIndex<K, L, M> {

	private static final long serialVersionUID = 1L;

	private final MapMapSetIndex<L, M, K> pos = MapMapSetIndex.createWithFastSets();

	private final MapMapSetIndex<M, K, L> osp = MapMapSetIndex.createWithFastSets();

	@Override
	public void clear() {
		super.clear();
		this.pos.clear();
		this.osp.clear();
	}

	@Override
	public boolean deIndex(final K s, final L p, final M o) {
		this.pos.deIndex(p, o, s);
		this.osp.deIndex(o, s, p);
		return super.deIndex(s, p, o);
	}

	@Override
	public Iterator<M> getObjects_XXX() {
		return this.osp.keyIterator();
	}

	@Override
	public Iterator<L> getPredicates_SXO(final K s, final M o) {
		final IEntrySet<L> ps = this.osp.lookup(o, s);
		return ps == null ? Iterators.<L>none() : ps.iterator();
	}

	@Override
	public Iterator<L> getPredicates_XXX() {
		return this.pos.keyIterator();
	}

	@Override
	public Iterator<K> getSubjects_XPO(final L p, final M o) {
		final IEntrySet<K> ss = this.pos.lookup(p, o);
		return ss == null ? Iterators.<K>none() : ss.iterator();
	}

	@Override
	public Iterator<ITriple<K, L, M>> getTriples(final Constraint<K> c1, final Constraint<L> c2,
			final Constraint<M> c3) {
		if(!c1.isExact() && c2.isExact()) {
			return Iterators.transform(this.pos.tupleIterator(c2, c3, c1),
					new ITransformer<KeyKeyEntryTuple<L, M, K>, ITriple<K, L, M>>() {
						@Override
						public ITriple<K, L, M> transform(final KeyKeyEntryTuple<L, M, K> t) {
							return new KeyKeyEntryTuple<K, L, M>(t.o(), t.s(), t.p());
						}
					});
		}
		if(!c1.isExact() && c3.isExact()) {
			return Iterators.transform(this.osp.tupleIterator(c3, c1, c2),
					new ITransformer<KeyKeyEntryTuple<M, K, L>, ITriple<K, L, M>>() {
						@Override
						public ITriple<K, L, M> transform(final KeyKeyEntryTuple<M, K, L> t) {
							return new KeyKeyEntryTuple<K, L, M>(t.p(), t.o(), t.s());
						}
					});
		}
		return super.getTriples(c1, c2, c3);
	}

	@Override
	public boolean index(final K s, final L p, final M o) {
		this.pos.index(p, o, s);
		this.osp.index(o, s, p);
		return super.index(s, p, o);
	}

}
