/*
 * A base class for in-memory triples: subclasses supply getKey1, getKey2 and getEntry, which s, p
 * and o return. Equality and hashing are delegated to KeyKeyEntryTuple over s, p and o. As a
 * result, a triple equals any ITriple with equal components, whatever its class.
 */
package de.dalsano.itemset.impl.xydra;

import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyKeyEntryTuple;

public abstract class AbstractTripleMem<K, L, M> implements ITriple<K,L,M> {

    @Override
	public int hashCode() {
		return KeyKeyEntryTuple.hashCode(s(), p(), o());
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ITriple<?, ?, ?>))
			return false;
		// The unchecked cast cannot fail at runtime, because only the s, p and o results are
		// passed on and compared.
		final ITriple<K, L, M> oTriple = (ITriple<K, L, M>) obj;
		return KeyKeyEntryTuple.equals(s(), oTriple.s(), p(), oTriple.p(), o(), oTriple.o());
	}

	@Override
	public String toString() {
		return "(" + getKey1() + ", " + getKey2() + ", " + getEntry() + ")";
	}

    @Override
    public K s() {
        return getKey1();
    }

    @Override
    public L p() {
        return getKey2();
    }

    @Override
    public M o() {
        return getEntry();
    }


}
