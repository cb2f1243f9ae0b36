/*
 * In-memory triple whose subject, predicate and object are all XIds.
 */
package de.dalsano.itemset.impl.xydra;

import org.xydra.base.XId;
import org.xydra.index.query.ITriple;

public class TripleMem extends TTripleMem<XId> implements ITriple<XId, XId, XId> {

    public TripleMem(XId s, XId p, XId o) {
        super(s, p, o);
    }

}
