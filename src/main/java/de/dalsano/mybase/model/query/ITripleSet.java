/*
 * Exposes a set of triples whose subject, predicate and object are all XIds.
 */
package de.dalsano.mybase.model.query;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.index.query.ITriple;

public interface ITripleSet {
	
	Iterator<ITriple<XId,XId,XId>> triples();
	
}
