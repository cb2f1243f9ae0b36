package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.IRuleConditionBinding;
import de.dalsano.triplerules.ITripleRule;
import de.dalsano.triplerules.IVariable;

/**
 * A named variable: matches any value; equal names within one rule must get equal values.
 */
public class WildcardVariable<E> implements IVariable<E> {

    private final String name;

    public WildcardVariable(final String name) {
        this.name = name;
    }

    /** Nothing to prepare: a variable is looked up by its name in the binding. */
    @Override
    public <K, L, M> void compile(final ITripleRule<K, L, M> rule) {
    }

    @Override
    public E getExpected() {
        // Null means any value. ConditionBinding checks isStar and never asks a variable for this.
        return null;
    }

    @Override
    public boolean isStar() {
        return true;
    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public <K, L, M> String toString(final IRuleConditionBinding<K, L, M> binding) {
        if(binding != null && binding.isBound(this)) {
            // A bound variable shows as ?name=value, e.g. ?x=a.
            return "?" + this.name + "=" + binding.boundValue(this);
        }
        return "?" + this.name;
    }

    @Override
    public String toString() {
        return toString(null);
    }

    @Override
    public boolean equals(final Object other) {
        // Equal by name only, matching how ConditionBinding keys values by name.
        return other instanceof WildcardVariable && ((WildcardVariable<?>) other).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

}
