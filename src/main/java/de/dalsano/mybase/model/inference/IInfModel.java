package de.dalsano.mybase.model.inference;

import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IRecomputableState;
import de.dalsano.triplerules.IRuleEngine;

import java.util.Iterator;

import org.xydra.base.IHasXId;
import org.xydra.base.XId;
import org.xydra.index.ITripleIndex;
import org.xydra.index.ITripleSource;
import org.xydra.index.query.ITriple;

/**
 * A model for inference in rules, combining base triples with inferred triples.
 * 
 * Does not specify how inference should be done.
 */
public interface IInfModel extends ITripleSource<XId, XId, XId>,
        IItemSetManagedIndex,
        ICanDebug,

        IHasXId,

        IRecomputableState {

	/**
     * If needed, recompute inference.
     * 
     * @return false if reasoning is not supported or failed
     */
    boolean ensureInferenceIsComputed();

    /**
     * @return the base triples, without any inference triples
     */
    ITripleIndex<XId, XId, XId> getBaseTripleIndex();

    /**
     * @return the {@link IRuleEngine} used by this {@link IInfModel}
     */
    IRuleEngine<XId, XId, XId> getRuleEngine();

	/**
	 * Returns the triples matching the given pattern over base and inferred triples together, as
	 * this model combines both.
	 */
	Iterator<ITriple<XId, XId, XId>> getTriples(XId subj, XId pred, XId obj);

}
