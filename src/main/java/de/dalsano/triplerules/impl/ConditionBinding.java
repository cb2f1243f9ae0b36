package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.IRuleConditionBinding;
import de.dalsano.triplerules.ITriplePattern;
import de.dalsano.triplerules.ITripleRule;
import de.dalsano.triplerules.IVariable;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.xydra.index.query.ITriple;

/**
 * Values of the variables of one rule condition, by variable name, plus the condition patterns
 * already matched by a triple. Extending a binding gives a new one; the old stays as it was.
 */
public class ConditionBinding<K, L, M> implements IRuleConditionBinding<K, L, M> {

    /**
     * @return a binding of the variables of 'pattern' (one of the condition patterns of 'rule') to
     *         the values of 'triple', which must match it
     */
    public static <K, L, M> ConditionBinding<K, L, M> createInitialBinding(final ITripleRule<K, L, M> rule,
            final ITriplePattern<K, L, M> pattern, final ITriple<K, L, M> triple) {
        // A name used in several patterns is counted once. For example, (?x,p,?y) and (?y,q,?z)
        // give 3.
        final Set<String> names = new HashSet<String>();
        for(final ITriplePattern<K, L, M> p : rule.condition().patterns()) {
            addName(names, p.s());
            addName(names, p.p());
            addName(names, p.o());
        }
        final ConditionBinding<K, L, M> binding = new ConditionBinding<K, L, M>(names.size());
        final boolean matches = binding.bind(pattern, triple);
        // Checked only when assertions are enabled. Without them, a triple that does not match
        // gives a partly filled binding and no error.
        assert matches : pattern + " does not match " + triple;
        return binding;
    }

    private static void addName(final Set<String> names, final IVariable<?> var) {
        if(var.isStar()) {
            names.add(var.name());
        }
    }

    private final int capacity;
    /**
     * Insertion order, so toString lists variables in the order they were first bound.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Set<ITriplePattern<K, L, M>> matched = new HashSet<ITriplePattern<K, L, M>>();

    /** @param capacity number of distinct variables of the condition */
    ConditionBinding(final int capacity) {
        this.capacity = capacity;
    }

    /**
     * Bind the variables of the pattern to the values of the triple and mark the pattern as
     * matched.
     *
     * @return false if the triple contradicts a constant or a value bound before (this binding is
     *         then partly changed and must not be used)
     */
    boolean bind(final ITriplePattern<K, L, M> pattern, final ITriple<K, L, M> triple) {
        // Marked even when binding fails below. The binding is then unusable, as documented above.
        this.matched.add(pattern);
        return bindValues(pattern, triple);
    }

    /** Like {@link #bind(ITriplePattern, ITriple)}, but without marking the pattern as matched. */
    boolean bindValues(final ITriplePattern<K, L, M> pattern, final ITriple<K, L, M> triple) {
        // Stops at the first mismatch. Positions bound before it keep their new values.
        return bind(pattern.s(), triple.getKey1()) && bind(pattern.p(), triple.getKey2())
                && bind(pattern.o(), triple.getEntry());
    }

    private boolean bind(final IVariable<?> var, final Object value) {
        if(!var.isStar()) {
            // A constant is compared with equals, so its expected value must not be null.
            return var.getExpected().equals(value);
        }
        final Object bound = this.values.get(var.name());
        if(bound == null) {
            this.values.put(var.name(), value);
            return true;
        }
        // The same name seen earlier in this or another pattern needs an equal value. For example,
        // (?x,p,?x) fails on (a,p,b) at the object.
        return bound.equals(value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E> E boundValue(final IVariable<E> variable) {
        // Unchecked: returns whatever was bound under the name. A variable of the same name but
        // another element type gets it cast.
        return (E) this.values.get(variable.name());
    }

    /** @return the number of distinct variables of the condition */
    public int capacity() {
        return this.capacity;
    }

    /** @return a copy of this binding with the same values and matched patterns */
    ConditionBinding<K, L, M> copy() {
        // New map and set, so extending the copy leaves this binding as it was. The bound values
        // themselves are shared.
        final ConditionBinding<K, L, M> copy = new ConditionBinding<K, L, M>(this.capacity);
        copy.values.putAll(this.values);
        copy.matched.addAll(this.matched);
        return copy;
    }

    @Override
    public boolean isBound(final IVariable<?> variable) {
        return this.values.containsKey(variable.name());
    }

    /** @return true iff a triple matching the pattern has been bound */
    boolean isMatched(final ITriplePattern<K, L, M> pattern) {
        return this.matched.contains(pattern);
    }

    @Override
    public int size() {
        return this.values.size();
    }

    @Override
    public String toString() {
        return this.values.toString();
    }

}
