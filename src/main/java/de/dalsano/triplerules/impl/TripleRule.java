/*
 * Holds a labelled rule as two insertion-ordered pattern sets, one for the condition and one for
 * the action, each filled through its own chaining add method. Both sets are reached straight
 * through condition() and action(), and compile() hands this rule to every pattern of both sets.
 * Printing joins each set's patterns with " & " and puts the two sides around " => ".
 */
package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.IRuleConditionBinding;
import de.dalsano.triplerules.ITriplePattern;
import de.dalsano.triplerules.ITripleRule;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A rule "condition => action" built pattern by pattern, e.g.
 * <code>rule.condition().addCondition(a).addCondition(b); rule.action().addAction(c);</code>.
 * Patterns keep the order in which they were added. Rules are compared by identity.
 */
public class TripleRule<K, L, M> implements ITripleRule<K, L, M> {

    private class Condition implements ICondition<K, L, M> {

        /**
         * A LinkedHashSet keeps each pattern once by equals, so adding an equal pattern again
         * changes neither the content nor the order of first insertion.
         */
        private final Set<ITriplePattern<K, L, M>> patterns = new LinkedHashSet<ITriplePattern<K, L, M>>();

        @Override
        public ICondition<K, L, M> addCondition(final ITriplePattern<K, L, M> pattern) {
            this.patterns.add(pattern);
            // Returning this lets several conditions be added in one chained expression.
            return this;
        }

        @Override
        public Set<ITriplePattern<K, L, M>> patterns() {
            // This is the live set, not a copy, so callers that change it change the rule.
            return this.patterns;
        }

        @Override
        public String toString(final IRuleConditionBinding<K, L, M> binding) {
            // The binding goes to each pattern's own toString, so a condition can be shown with
            // the values bound during matching.
            return TripleRule.toString(this.patterns, " & ", binding);
        }

        @Override
        public String toString() {
            return toString(null);
        }

    }

    private class Action implements IAction<K, L, M> {

        private final Set<ITriplePattern<K, L, M>> patterns = new LinkedHashSet<ITriplePattern<K, L, M>>();

        @Override
        public IAction<K, L, M> addAction(final ITriplePattern<K, L, M> pattern) {
            this.patterns.add(pattern);
            return this;
        }

        @Override
        public Set<ITriplePattern<K, L, M>> patterns() {
            return this.patterns;
        }

        @Override
        public String toString() {
            // Actions are always printed without a binding.
            return TripleRule.toString(this.patterns, " & ", null);
        }

    }

    private final String label;
    private final Condition condition = new Condition();
    private final Action action = new Action();

    public TripleRule(final String label) {
        this.label = label;
    }

    private static <K, L, M> String toString(final Set<ITriplePattern<K, L, M>> patterns, final String separator,
            final IRuleConditionBinding<K, L, M> binding) {
        final StringBuilder b = new StringBuilder();
        for(final ITriplePattern<K, L, M> pattern : patterns) {
            // The separator goes only between patterns, so (a), (b) gives "a & b" and an empty set
            // gives "".
            if(b.length() > 0) {
                b.append(separator);
            }
            b.append(pattern.toString(binding));
        }
        return b.toString();
    }

    @Override
    public IAction<K, L, M> action() {
        return this.action;
    }

    @Override
    public void compile() {
        // Condition patterns are compiled before action patterns, each receiving this rule.
        for(final ITriplePattern<K, L, M> pattern : this.condition.patterns) {
            pattern.compile(this);
        }
        for(final ITriplePattern<K, L, M> pattern : this.action.patterns) {
            pattern.compile(this);
        }
    }

    @Override
    public ICondition<K, L, M> condition() {
        return this.condition;
    }

    @Override
    public String label() {
        return this.label;
    }

    /** @return e.g. "r09-symmetric-A: (?x, ?p, ?y) & (?p, hasType, type_symmetricRelation) => (?y, ?p, ?x)" */
    @Override
    public String toString() {
        // The trailing newline puts rules printed one after another on separate lines.
        return this.label + ": " + this.condition + " => " + this.action + "\n";
    }

}
