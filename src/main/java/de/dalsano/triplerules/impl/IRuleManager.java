package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.ITripleRule;

/**
 * Told by the {@link InferenceEngine} which rules matched, so it can activate the rules they may
 * trigger.
 */
public interface IRuleManager<K, L, M> {

    /**
     * Called once per complete binding, so possibly several times for one rule and triple.
     */
    void markRuleAsMatched(ITripleRule<K, L, M> rule);

}
