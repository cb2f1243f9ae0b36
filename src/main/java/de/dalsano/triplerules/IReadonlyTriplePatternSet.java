package de.dalsano.triplerules;

import java.util.Set;

/**
 * A set of {@link ITriplePattern}s, e.g. the condition or the action of a rule.
 */
public interface IReadonlyTriplePatternSet<K, L, M> {

	/**
	 * A Set promises no order; the join order of condition patterns comes from the cost estimator.
	 */
	Set<ITriplePattern<K, L, M>> patterns();

}
