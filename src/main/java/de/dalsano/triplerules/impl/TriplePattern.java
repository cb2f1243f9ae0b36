/*
 * A plain triple pattern holding one variable for each of subject, predicate and object. The
 * value-based constructor makes a wildcard for a null value and an equality constraint otherwise.
 * compile and toString forward to the three variables, and isBound asks whether every star
 * position has a value in a given binding. matchAlways builds a separate pattern with three
 * wildcard positions that never reports itself as bound.
 */
package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.IRuleConditionBinding;
import de.dalsano.triplerules.ITriplePattern;
import de.dalsano.triplerules.ITripleRule;
import de.dalsano.triplerules.IVariable;

/**
 * A triple pattern s, p, o may contain {@link IVariable}
 */
public class TriplePattern<K, L, M> implements ITriplePattern<K, L, M> {
    
    private IVariable<K> s;
    private IVariable<L> p;
    private IVariable<M> o;
    
    public TriplePattern(IVariable<K> s, IVariable<L> p, IVariable<M> o) {
        super();
        this.s = s;
        this.p = p;
        this.o = o;
    }
    
    /**
     * Example: ("x", null, "p", knows, "y", null) gives a wildcard subject, an equality predicate
     * and a wildcard object.
     */
    public TriplePattern(String sName, K s, String pName, L p, String oName, M o) {
        this(toVariable(sName, s), toVariable(pName, p), toVariable(oName, o));
    }
    
    private static <E> IVariable<E> toVariable(String name, E expect) {
        return expect == null ? new WildcardVariable<E>(name) : new EqualsVariable<E>(name, expect);
    }
    
    @Override
    public IVariable<K> s() {
        return this.s;
    }
    
    @Override
    public IVariable<L> p() {
        return this.p;
    }
    
    @Override
    public IVariable<M> o() {
        return this.o;
    }
    
    @Override
    public String toString() {
        return toString(null);
    }
    
    @Override
    public int hashCode() {
        // A plain sum agrees with equals, since equal patterns have equal variables, but it
        // ignores position order.
        return this.s.hashCode() + this.p.hashCode() + this.o.hashCode();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object other) {
        // Any TriplePattern or subclass with equal s, p and o is equal; the anonymous pattern from
        // matchAlways never equals one.
        return other instanceof TriplePattern && ((TriplePattern<K, L, M>)other).s.equals(this.s)
                && ((TriplePattern<K, L, M>)other).p.equals(this.p)
                && ((TriplePattern<K, L, M>)other).o.equals(this.o);
    }
    
    @Override
    public void compile(ITripleRule<K, L, M> rule) {
        this.s.compile(rule);
        this.p.compile(rule);
        this.o.compile(rule);
    }
    
    @Override
    public String toString(IRuleConditionBinding<K, L, M> binding) {
        return "(" + this.s.toString(binding) + ", " + this.p.toString(binding) + ", "
                + this.o.toString(binding) + ")";
    }
    
    /**
     * Non-star positions count as bound without looking at the binding, so a pattern with no star
     * positions is bound under any binding.
     */
    @Override
    public boolean isBound(IRuleConditionBinding<K, L, M> binding) {
        // check each entry; for a star, check if it has a binding
        if(this.s.isStar()) {
            if(!binding.isBound(this.s)) {
                return false;
            }
        }
        if(this.p.isStar()) {
            if(!binding.isBound(this.p)) {
                return false;
            }
        }
        if(this.o.isStar()) {
            if(!binding.isBound(this.o)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Each call builds a new instance with new wildcard variables. compile does nothing, and
     * isBound always returns false.
     */
    public static <K, L, M> ITriplePattern<K, L, M> matchAlways() {
        return new ITriplePattern<K, L, M>() {
            
            private final WildcardVariable<K> anyS = new WildcardVariable<K>("any-s");
            private final WildcardVariable<L> anyP = new WildcardVariable<L>("any-p");
            private final WildcardVariable<M> anyO = new WildcardVariable<M>("any-o");
            
            @Override
            public IVariable<K> s() {
                return this.anyS;
            }
            
            @Override
            public IVariable<L> p() {
                return this.anyP;
            }
            
            @Override
            public IVariable<M> o() {
                return this.anyO;
            }
            
            @Override
            public void compile(ITripleRule<K, L, M> rule) {
            }
            
            @Override
            public String toString(IRuleConditionBinding<K, L, M> binding) {
                return "(ALL: *,*,*)";
            }
            
            @Override
            public boolean isBound(IRuleConditionBinding<K, L, M> binding) {
                return false;
            }
        };
    }
    
}
