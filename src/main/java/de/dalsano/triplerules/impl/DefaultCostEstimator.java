package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.ITriplePattern;
import de.dalsano.triplerules.IVariable;

/**
 * Costs are the number of open positions of a pattern: variables without a value in the binding.
 */
public class DefaultCostEstimator<K, L, M> implements ICostEstimator<K, L, M> {

    @Override
    public double estimatedCosts(final ITriplePattern<K, L, M> pattern) {
        // With no binding every variable counts as open.
        return estimatedCosts(pattern, null);
    }

    @Override
    public double estimatedCosts(final ITriplePattern<K, L, M> pattern, final ConditionBinding<K, L, M> binding) {
        return open(pattern.s(), binding) + open(pattern.p(), binding) + open(pattern.o(), binding);
    }

    private static int open(final IVariable<?> var, final ConditionBinding<?, ?, ?> binding) {
        // For example, (?x, p, ?y) costs 2, or 1 once ?x is bound. A constant never adds costs.
        return var.isStar() && (binding == null || !binding.isBound(var)) ? 1 : 0;
    }

}
