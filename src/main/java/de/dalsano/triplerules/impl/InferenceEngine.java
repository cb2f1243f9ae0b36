package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.IReadonlyTriplePatternSet;
import de.dalsano.triplerules.ITriplePattern;
import de.dalsano.triplerules.ITripleRule;
import de.dalsano.triplerules.IVariable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.xydra.index.ITripleIndex;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.EqualsConstraint;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Matching and joining of rule conditions against a triple index.
 */
public class InferenceEngine {

    private static final Logger log = LoggerFactory.getLogger(InferenceEngine.class);

    /**
     * @return the constraint for one position: the constant, else the value bound so far, else
     *         any value
     */
    private static <E> Constraint<E> constraint(final IVariable<E> var, final ConditionBinding<?, ?, ?> bindingOrNull) {
        // A constant always constrains its position, whatever the binding.
        if(!var.isStar()) {
            return new EqualsConstraint<E>(var.getExpected());
        }
        if(bindingOrNull != null && bindingOrNull.isBound(var)) {
            // A variable bound by an earlier joined pattern narrows the index query to that value.
            return new EqualsConstraint<E>(bindingOrNull.boundValue(var));
        }
        return new Wildcard<E>();
    }

    /**
     * Join the condition patterns not yet matched by each binding, cheapest first, against the
     * index.
     *
     * @return the complete bindings (all condition patterns matched), lazily
     */
    public static <K, L, M> Iterator<ConditionBinding<K, L, M>> explodeBindingsRecursively(
            final ITripleRule<K, L, M> rule, final ITripleIndex<K, L, M> tripleIndex,
            final Iterator<ConditionBinding<K, L, M>> bindings, final ICostEstimator<K, L, M> costEstimator) {
        // Lazy: each input binding is joined against the index only when the result iterator
        // reaches it.
        return Iterators.cascade(bindings, new ITransformer<ConditionBinding<K, L, M>, Iterator<ConditionBinding<K, L, M>>>() {
            @Override
            public Iterator<ConditionBinding<K, L, M>> transform(final ConditionBinding<K, L, M> binding) {
                return explode(rule, tripleIndex, binding, costEstimator);
            }
        });
    }

    private static <K, L, M> Iterator<ConditionBinding<K, L, M>> explode(final ITripleRule<K, L, M> rule,
            final ITripleIndex<K, L, M> tripleIndex, final ConditionBinding<K, L, M> binding,
            final ICostEstimator<K, L, M> costEstimator) {
        ITriplePattern<K, L, M> next = null;
        // The next == null test below makes sure an open pattern is chosen even if its costs are
        // the maximum. The strict < keeps the first of equal costs, so ties follow the order the
        // patterns were added.
        double nextCosts = Double.MAX_VALUE;
        for(final ITriplePattern<K, L, M> pattern : rule.condition().patterns()) {
            if(!binding.isMatched(pattern)) {
                final double costs = costEstimator.estimatedCosts(pattern, binding);
                if(next == null || costs < nextCosts) {
                    next = pattern;
                    nextCosts = costs;
                }
            }
        }
        // Nothing left to join: the binding is complete and is returned as it is.
        if(next == null) {
            return Iterators.forOne(binding);
        }
        final ITriplePattern<K, L, M> pattern = next;
        // The guard avoids building the message when tracing is off.
        if(log.isTraceEnabled()) {
            log.trace("Rule '" + rule.label() + "' binding " + binding + " joins " + pattern.toString(binding));
        }
        final Iterator<ConditionBinding<K, L, M>> extended = Iterators.transform(query(pattern, binding, tripleIndex),
                new ITransformer<ITriple<K, L, M>, ConditionBinding<K, L, M>>() {
                    @Override
                    public ConditionBinding<K, L, M> transform(final ITriple<K, L, M> triple) {
                        // One copy per triple, so bindings from different triples share no state
                        // and the input binding stays reusable.
                        final ConditionBinding<K, L, M> copy = binding.copy();
                        final boolean matches = copy.bind(pattern, triple);
                        // Holds because the query below filters with matches and constrains bound
                        // positions to their values.
                        assert matches;
                        return copy;
                    }
                });
        // Each step marks one more pattern as matched, so the recursion is at most as deep as the
        // condition has patterns.
        return explodeBindingsRecursively(rule, tripleIndex, extended, costEstimator);
    }

    /**
     * @return the pattern with the lowest estimated costs, the first of equal ones; null if there
     *         are no patterns
     */
    public static <K, L, M> ITriplePattern<K, L, M> getCheapestPattern(final IReadonlyTriplePatternSet<K, L, M> patterns,
            final ICostEstimator<K, L, M> costEstimator) {
        ITriplePattern<K, L, M> cheapest = null;
        double cheapestCosts = Double.MAX_VALUE;
        for(final ITriplePattern<K, L, M> pattern : patterns.patterns()) {
            final double costs = costEstimator.estimatedCosts(pattern);
            // The cheapest == null test takes the first pattern even at maximum costs. The strict
            // < keeps the first of equal ones.
            if(cheapest == null || costs < cheapestCosts) {
                cheapest = pattern;
                cheapestCosts = costs;
            }
        }
        return cheapest;
    }

    /**
     * Apply one rule to one (new) triple: for each condition pattern the triple matches, join the
     * other condition patterns against the index and materialise the action for each complete
     * binding. Marks the rule as matched if a binding is complete.
     *
     * @param newInf receives the inferred triples not yet in the index
     * @return the number of inferred triples
     */
    public static <K extends Serializable, L extends Serializable, M extends Serializable> int inferOneIteration_OneRule_OneTriple(
            final IRuleManager<K, L, M> ruleManager, final ITripleRule<K, L, M> rule, final ITriple<K, L, M> triple,
            final ITripleIndex<K, L, M> tripleIndex, final Collection<ITriple<K, L, M>> newInf, final int iteration,
            final ICostEstimator<K, L, M> costEstimator) {
        int inferred = 0;
        // A triple that matches several condition patterns starts a join from each. The same
        // complete binding can then come out more than once.
        for(final ITriplePattern<K, L, M> pattern : rule.condition().patterns()) {
            if(!matches(pattern, triple)) {
                continue;
            }
            if(log.isTraceEnabled()) {
                log.trace("[" + iteration + "] " + triple + " matches " + pattern + " of rule '" + rule.label() + "'");
            }
            final Iterator<ConditionBinding<K, L, M>> bindings = explodeBindingsRecursively(rule, tripleIndex,
                    Iterators.forOne(ConditionBinding.createInitialBinding(rule, pattern, triple)), costEstimator);
            while(bindings.hasNext()) {
                final ConditionBinding<K, L, M> binding = bindings.next();
                ruleManager.markRuleAsMatched(rule);
                inferred += RuleUtils.materialiseTriples(rule, binding, tripleIndex, newInf);
            }
        }
        return inferred;
    }

    /**
     * @return true iff the triple matches the constants of the pattern and gives equal values to
     *         equally named variables, e.g. (a,hasInverse,a) matches (?p,hasInverse,?p) but
     *         (a,hasInverse,b) does not
     */
    public static <K, L, M> boolean matches(final ITriplePattern<K, L, M> pattern, final ITriple<K, L, M> triple) {
        // A throwaway binding used only for the check. Capacity 0 does not limit how many values
        // it takes.
        return new ConditionBinding<K, L, M>(0).bindValues(pattern, triple);
    }

    /**
     * @return the triples of the index that match the pattern
     */
    public static <K, L, M> Iterator<? extends ITriple<K, L, M>> query(final ITripleRule<K, L, M> rule,
            final ITriplePattern<K, L, M> pattern, final ITripleIndex<K, L, M> tripleIndex) {
        if(log.isTraceEnabled()) {
            log.trace("Rule '" + rule.label() + "' queries " + pattern);
        }
        // Without a binding only constants constrain the query; variables query as wildcards.
        return query(pattern, null, tripleIndex);
    }

    private static <K, L, M> Iterator<ITriple<K, L, M>> query(final ITriplePattern<K, L, M> pattern,
            final ConditionBinding<K, L, M> bindingOrNull, final ITripleIndex<K, L, M> tripleIndex) {
        final Iterator<ITriple<K, L, M>> it = tripleIndex.getTriples(constraint(pattern.s(), bindingOrNull),
                constraint(pattern.p(), bindingOrNull), constraint(pattern.o(), bindingOrNull));
        // the constraints cannot express a variable used twice in the pattern
        return Iterators.filter(it, new IFilter<ITriple<K, L, M>>() {
            @Override
            public boolean matches(final ITriple<K, L, M> triple) {
                return InferenceEngine.matches(pattern, triple);
            }
        });
    }

}
