package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.IRuleConditionBinding;
import de.dalsano.triplerules.ITripleRule;
import de.dalsano.triplerules.IVariable;

/**
 * A constant position: matches only the expected value. The name is for display only.
 */
public class EqualsVariable<E> implements IVariable<E> {

    private final String name;
    private final E expected;

    /**
     * The expected value must not be null: matching, equals and hashCode call methods on it.
     */
    public EqualsVariable(final String name, final E expected) {
        this.name = name;
        this.expected = expected;
    }

    /** Nothing to prepare: a constant needs no binding. */
    @Override
    public <K, L, M> void compile(final ITripleRule<K, L, M> rule) {
    }

    @Override
    public E getExpected() {
        return this.expected;
    }

    @Override
    public boolean isStar() {
        return false;
    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public <K, L, M> String toString(final IRuleConditionBinding<K, L, M> binding) {
        // Shows the value, not the name.
        return String.valueOf(this.expected);
    }

    @Override
    public String toString() {
        return toString(null);
    }

    /** Two constants are equal if they expect the same value, whatever their names. */
    @Override
    public boolean equals(final Object other) {
        // Names are ignored, so two constants with different names but the same value are one
        // element in a pattern set.
        return other instanceof EqualsVariable && ((EqualsVariable<?>) other).expected.equals(this.expected);
    }

    @Override
    public int hashCode() {
        return this.expected.hashCode();
    }

}
