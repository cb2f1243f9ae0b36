package de.dalsano.triplerules;

import de.dalsano.triplerules.impl.ICostEstimator;

import org.xydra.index.ITripleIndex;

/**
 * Applies {@link ITripleRule}s to triples (forward chaining).
 */
public interface IRuleEngine<K, L, M> {

	/**
	 * inferAll applies every added rule.
	 */
	void addRule(ITripleRule<K, L, M> rule);

	/**
	 * Infer all triples the rules give from the source triples and write them into the target.
	 */
	void inferAll(ITripleIndex<K, L, M> sourceTripleIndex, ITripleIndex<K, L, M> targetTripleIndex);

	/** @param costEstimator decides in which order condition patterns are joined */
	void setCostEstimator(ICostEstimator<K, L, M> costEstimator);

}
