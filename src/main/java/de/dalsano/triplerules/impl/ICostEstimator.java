package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.ITriplePattern;

/**
 * Estimates how expensive it is to query the triples matching a pattern; the rule engine joins
 * the cheapest condition pattern first.
 */
public interface ICostEstimator<K, L, M> {

    /**
     * Costs before anything is bound, as when choosing where to start. Lower means cheaper.
     */
    double estimatedCosts(ITriplePattern<K, L, M> pattern);

    /**
     * @param binding values already bound while matching, may be null
     */
    double estimatedCosts(ITriplePattern<K, L, M> pattern, ConditionBinding<K, L, M> binding);

}
