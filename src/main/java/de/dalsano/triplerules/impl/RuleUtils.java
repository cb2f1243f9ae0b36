/*
 * Static helpers for the rule engine: a test for whether one rule's output could feed another
 * rule's input, used to build the dependency graph, and the step that turns a fully bound
 * condition into concrete action triples. couldTrigger works down from rule pairs to pattern pairs
 * to single positions and compares only fixed expected values, never bindings. materialiseTriples
 * resolves each action position from its fixed value or the binding, then collects triples the
 * target index does not yet contain.
 */
package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.IRuleConditionBinding;
import de.dalsano.triplerules.ITriplePattern;
import de.dalsano.triplerules.ITripleRule;
import de.dalsano.triplerules.IVariable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.xydra.index.ITripleIndex;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.sharedutils.DebugUtils;

public class RuleUtils {
    
    /**
     * A separate logger keyed to InfLog, so derivation traces can be switched on independently of
     * this class's debug output.
     */
    private static final Logger infLog = LoggerFactory.getLogger(InfLog.class);
    private static final Logger log = LoggerFactory.getLogger(RuleUtils.class);
    
    /**
     * @param action
     *            triple pattern used in a rule's action
     * @param pattern
     *            triple pattern used as a matcher
     * @return true if the 'action' can trigger the given 'pattern'
     */
    public static <K, L, M> boolean couldTrigger(ITriplePattern<K, L, M> action,
            ITriplePattern<K, L, M> pattern) {
        // All three positions must be compatible. Action (?x, type, Person) can trigger pattern
        // (?y, type, ?z), but it cannot trigger (?y, name, ?z), because the fixed p values differ.
        if(!couldTrigger(action.s(), pattern.s())) {
            return false;
        }
        if(!couldTrigger(action.p(), pattern.p())) {
            return false;
        }
        if(!couldTrigger(action.o(), pattern.o())) {
            return false;
        }
        return true;
    }
    
    public static <K, L, M> boolean couldTrigger(ITripleRule<K, L, M> ruleA,
            ITripleRule<K, L, M> ruleB) {
        // One compatible action/condition pair is enough. If either rule has no patterns, the
        // result is false.
        for(ITriplePattern<K, L, M> action : ruleA.action().patterns()) {
            for(ITriplePattern<K, L, M> pattern : ruleB.condition().patterns()) {
                if(couldTrigger(action, pattern)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static <E> boolean couldTrigger(IVariable<E> actionVar, IVariable<E> patternVar) {
        // A null expected value marks a free position. A pair is ruled out only when both sides
        // are fixed and unequal, which makes the test an over-approximation.
        Object expectedPattern = patternVar.getExpected();
        if(expectedPattern == null) {
            // expects everything
            return true;
        }
        Object generatedAction = actionVar.getExpected();
        if(generatedAction == null) {
            // generates everything
            return true;
        }
        return expectedPattern.equals(generatedAction);
    }
    
    private static <K, L, M, E> E defineAction(IVariable<E> var, IRuleConditionBinding<K, L, M> binding) {
        // A fixed value takes precedence; otherwise the value comes from the binding. A missing
        // value is caught only when assertions are enabled, and the unchecked cast relies on the
        // variable's declared type.
        Object o = var.getExpected();
        if(o == null) {
            // find in binding
            o = binding.boundValue(var);
            assert o != null : "unbound variable: '" + var.name() + "'";
        }
        @SuppressWarnings("unchecked")
        E typed = (E)o;
        return typed;
    }
    
    /**
     * Turns each action pattern into a triple and adds it to newInf if the target does not contain
     * it; the target itself is not written. The check looks only at the target, so a triple
     * already in newInf still counts: two actions producing the same new triple return 2 while
     * newInf gains one entry if it is a set.
     */
    public static <K extends Serializable, L extends Serializable, M extends Serializable> int materialiseTriples(
            ITripleRule<K, L, M> rule, IRuleConditionBinding<K, L, M> binding,
            ITripleIndex<K, L, M> targetTripleIndex, Collection<ITriple<K, L, M>> newInf) {
        int inferredTriplesCount = 0;
        
        if(log.isDebugEnabled()) {
            log.debug(DebugUtils.toIndent("  ", binding.size() + 1)
                    + "Trying to materialise new triples from binding "
                    + rule.condition().toString(binding));
        }
        
        for(ITriplePattern<K, L, M> action : rule.action().patterns()) {
            
            K s = defineAction(action.s(), binding);
            L p = defineAction(action.p(), binding);
            M o = defineAction(action.o(), binding);
            
            if(!targetTripleIndex.contains(s, p, o)) {
                
                KeyKeyEntryTuple<K, L, M> newTriple = new KeyKeyEntryTuple<K, L, M>(s, p, o);

                newInf.add(newTriple);
                // Builds a derivation trace: the bound condition patterns joined with "+", the
                // rule label, the bound action patterns, then the new triple.
                if(infLog.isDebugEnabled()) {
                    StringBuilder b = new StringBuilder();
                    
                    {
                        Iterator<ITriplePattern<K, L, M>> pIt = rule.condition().patterns().iterator();
                        boolean first = true;
                        while(pIt.hasNext()) {
                            ITriplePattern<K, L, M> tp = pIt.next();
                            
                            if(first) {
                                b.append("   ");
                            } else {
                                b.append(" + ");
                            }
                            first = false;
                            
                            b.append(tp.toString(binding));
                            b.append("\n");
                        }
                    }
                    
                    b.append(" ----- " + rule.label() + " ----- => \n");
                    {
                        Iterator<ITriplePattern<K, L, M>> aIt = rule.action().patterns().iterator();
                        while(aIt.hasNext()) {
                            ITriplePattern<K, L, M> tp = aIt.next();
                            b.append("   ");
                            b.append(tp.toString(binding));
                            b.append("\n");
                        }
                    }
                    
                    b.append("Inferred Triple: " + newTriple);
                    
                    infLog.debug("\n" + b.toString());
                }
                
                if(log.isDebugEnabled()) {
                    log.debug(DebugUtils.toIndent("++", binding.size() + 1) + "Inferred "
                            + newTriple);
                }
                inferredTriplesCount++;
            }
        }
        return inferredTriplesCount;
    }
}
