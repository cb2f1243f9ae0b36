/*
 * Immutable in-memory triple of three values of one serializable type, with the subject as first
 * key, the predicate as second key and the object as the entry.
 */
package de.dalsano.itemset.impl.xydra;

import java.io.Serializable;

import org.xydra.index.query.ITriple;

public class TTripleMem<T extends Serializable> extends AbstractTripleMem<T, T, T> implements ITriple<T, T, T>, Serializable {

    private final T s, p, o;

    public TTripleMem(T s, T p, T o) {
        this.s = s;
        this.p = p;
        this.o = o;
    }

    @Override
    public T getEntry() {
        return o;
    }

    @Override
    public T getKey1() {
        return s;
    }

    @Override
    public T getKey2() {
        return p;
    }


}
