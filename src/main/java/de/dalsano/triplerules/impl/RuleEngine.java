/*
 * Runs forward-chaining inference: rules are applied to a source triple index, and the derived
 * triples are written into a target index until a round produces nothing new. Before any run the
 * rules are compiled lazily into a dependency index that records which rule's actions could
 * satisfy which rule's conditions. inferAll first evaluates every rule against the whole source
 * and then passes the result to inferLoop, while inferIncrementalFromTriple starts the same loop
 * from one triple. Each round indexes the last batch into the target, takes in any triples from an
 * optional external buffer, and runs the rules that are active. The activeRules and matchedRules
 * fields carry state from one round to the next, and from one call to the next.
 */
package de.dalsano.triplerules.impl;

import de.dalsano.texthtml.text.HumanReadableText;
import de.dalsano.triplerules.IRuleEngine;
import de.dalsano.triplerules.ITriplePattern;
import de.dalsano.triplerules.ITripleRule;
import de.dalsano.triplerules.TripleSetWithDirtyFlag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xydra.core.util.Clock;
import org.xydra.index.IEntrySet;
import org.xydra.index.IMapSetIndex;
import org.xydra.index.ITripleIndex;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.impl.MapSetIndex;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Apply rules to a triple base
 */
public class RuleEngine<K extends Serializable, L extends Serializable, M extends Serializable>
        implements IRuleEngine<K, L, M>, IRuleManager<K, L, M> {
    
    /**
     * Summary of one inferLoop run, used only for logging. iterations holds the loop counter after
     * exit, which is one more than the rounds run: two rounds give 3. newTriples sums the sizes of
     * all batches fed into those rounds.
     */
    static class InfStats {
        int iterations = 0;
        long newTriples = 0;
        
        public InfStats(int iterations, long newTriples) {
            this.iterations = iterations;
            this.newTriples = newTriples;
        }
        
        @Override
        public String toString() {
            return this.iterations + " iterations, " + this.newTriples + " new triples";
        }
    }
    
    private static final Logger log = LoggerFactory.getLogger(RuleEngine.class);
    
    /**
     * Rules allowed to run in the next round. Both inference entry points fill it with all rules,
     * and after each round it is replaced by the rules reachable from that round's matched rules.
     */
    private Set<ITripleRule<K, L, M>> activeRules = new HashSet<ITripleRule<K, L, M>>();
    private ICostEstimator<K, L, M> costEstimator;
    /**
     * Running total over all calls on this instance, read only by the progress log.
     */
    private int inferredTriples = 0;
    /**
     * Optional extra triples supplied from outside; null counts as empty, and inferLoop drains and
     * clears it every round.
     */
    private TripleSetWithDirtyFlag<K, L, M> lowLevelInferenceBuffer;
    /**
     * Rules that found at least one match in the current round or the initial pass. They are
     * recorded through markRuleAsMatched, and after each round they seed activateRules.
     */
    private Set<ITripleRule<K, L, M>> matchedRules = new HashSet<ITripleRule<K, L, M>>();
    private int processedInputTriples = 0;
    /**
     * Progress is logged when the processed count is a multiple of this value, which then doubles,
     * so reports come at 1000, 2000, 4000, 8000 and so on.
     */
    private long reportingThreshold = 1000;
    /**
     * Maps a rule to every rule with a condition pattern that one of its action patterns could
     * match, as judged by RuleUtils.couldTrigger.
     */
    private final MapSetIndex<ITripleRule<K, L, M>, ITripleRule<K, L, M>> ruleDependencies = new MapSetIndex<ITripleRule<K, L, M>, ITripleRule<K, L, M>>(
            new FastEntrySetFactory());
    private final Set<ITripleRule<K, L, M>> rules = new HashSet<ITripleRule<K, L, M>>();
    /**
     * addRule resets this, so the next inference call recompiles before running.
     */
    private boolean rulesAreCompiled = false;
    
    public RuleEngine() {
        this(new DefaultCostEstimator<K, L, M>());
    }
    
    public RuleEngine(ICostEstimator<K, L, M> costEstimator) {
        this.costEstimator = costEstimator;
    }
    
    /**
     * Adds to activeRules every rule reachable from matchedRule along dependency edges,
     * transitively. With edges A->B and B->C, passing A activates B and C. A itself is added only
     * if some path leads back to it, for example a self-edge.
     */
    private void activateRules(ITripleRule<K, L, M> matchedRule) {
        IEntrySet<ITripleRule<K, L, M>> otherRules = this.ruleDependencies.lookup(matchedRule);
        if(otherRules != null) {
            for(ITripleRule<K, L, M> other : otherRules) {
                // several rules might match a new triple.
                // only process a rule once, it is one final result anyway.
                if(!this.activeRules.contains(other)) {
                    this.activeRules.add(other);
                    activateRules(other); // recursion is limited by the
                                          // activeRules check
                }
            }
        }
    }
    
    @Override
    public void addRule(ITripleRule<K, L, M> rule) {
        // Set semantics: a rule equal to one already present is ignored. Either way the flag is
        // cleared, so dependencies are rebuilt before the next inference.
        this.rules.add(rule);
        this.rulesAreCompiled = false;
    }
    
    /**
     * @return a combined index index of target and source
     * 
     *         <br>
     *         If source==target, use only one of them, to avoid duplicating
     *         triples
     */
    private ITripleIndex<K, L, M> combine(ITripleIndex<K, L, M> source, ITripleIndex<K, L, M> target) {
        ITripleIndex<K, L, M> combined;
        // Identity comparison, not equals. Only the very same index object avoids the combined
        // view.
        if(source == target) {
            combined = source;
        } else {
            combined = CombinedTripleIndex.create(source, target);
        }
        return combined;
    }
    
    /**
     * Create dependency graph for rules
     */
    
    private void compileRules() {
        // Checks every ordered pair, including a rule paired with itself, so n rules need n*n
        // couldTrigger tests and a rule can depend on itself.
        for(ITripleRule<K, L, M> rule : this.rules) {
            rule.compile();
            for(ITripleRule<K, L, M> otherRule : this.rules) {
                if(RuleUtils.couldTrigger(rule, otherRule)) {
                    // rule was applied, could trigger other rule
                    this.ruleDependencies.index(rule, otherRule);
                }
            }
        }
        // Logs each dependency edge; the walk over all tuples runs only when debug logging is on.
        if(log.isDebugEnabled()) {
            Iterator<KeyEntryTuple<ITripleRule<K, L, M>, ITripleRule<K, L, M>>> it = this.ruleDependencies
                    .tupleIterator(new Wildcard<ITripleRule<K, L, M>>(),
                            new Wildcard<ITripleRule<K, L, M>>());
            while(it.hasNext()) {
                KeyEntryTuple<ITripleRule<K, L, M>, ITripleRule<K, L, M>> tuple = it.next();
                log.debug("Rule triggers " + tuple.getFirst().label() + " -> "
                        + tuple.getSecond().label());
            }
        }
        this.rulesAreCompiled = true;
    }
    
    /**
     * Logs every rule's toString in label order through a TreeMap. Rules sharing a label collapse
     * to one entry, and the one put last wins.
     */
    public void dumpRules() {
        // output sorted by name
        Map<String, ITripleRule<K, L, M>> map = new TreeMap<String, ITripleRule<K, L, M>>();
        for(ITripleRule<K, L, M> rule : this.rules) {
            map.put(rule.label(), rule);
        }
        StringBuilder b = new StringBuilder();
        for(Map.Entry<String, ITripleRule<K, L, M>> e : map.entrySet()) {
            b.append(e.getValue().toString());
        }
        RuleEngine.log.info("\n" + b.toString());
    }
    
    /**
     * Synchronized so that two threads cannot both see the flag as false and compile at the same
     * time.
     */
    private synchronized void ensureCompiledRules() {
        if(this.rulesAreCompiled) {
            return;
        }
        compileRules();
    }
    
    /**
     * Triggers compilation first and returns the live index, not a copy.
     */
    public IMapSetIndex<ITripleRule<K, L, M>, ITripleRule<K, L, M>> getRuleDependencies() {
        ensureCompiledRules();
        return this.ruleDependencies;
    }
    
    /**
     * Returns the live set. Adding to it directly does not reset rulesAreCompiled, so new rules
     * should go through addRule.
     */
    public Set<ITripleRule<K, L, M>> getRules() {
        return this.rules;
    }
    
    @Override
    public void inferAll(final ITripleIndex<K, L, M> sourceTripleIndex,
            final ITripleIndex<K, L, M> targetTripleIndex) {
        
        // Initial pass. For each rule, the cheapest condition pattern under the cost estimator is
        // queried on the source, each hit becomes a starting binding, and the remaining patterns
        // are bound by recursive explosion. Every complete binding is materialised into action
        // triples that are not yet in the target.
        ensureCompiledRules();
        
        // re-fire all rules, but with initial bindings set to allow for
        // complete re-evaluation
        
        RuleEngine.log
                .info("[0=iteration.x=ruleNumber] ==================== Initial iteration from all triples...");
        // A HashSet, so a triple derived by several rules or bindings is collected only once.
        Set<ITriple<K, L, M>> startInfTripleSet = new HashSet<ITriple<K, L, M>>();
        int ruleNo = 1;
        for(final ITripleRule<K, L, M> rule : this.rules) {
            
            if(RuleEngine.log.isDebugEnabled()) {
                RuleEngine.log.debug("[0." + ruleNo + "=rule] Processing rule '" + rule.label()
                        + "' (Rule " + ruleNo + " of " + this.rules.size() + ")");
            }
            
            final ITriplePattern<K, L, M> bestFirstPattern = InferenceEngine.getCheapestPattern(
                    rule.condition(), this.costEstimator);
            if(RuleEngine.log.isDebugEnabled()) {
                RuleEngine.log.debug("[0." + ruleNo + "]" + " Cheapest pattern: "
                        + bestFirstPattern);
            }
            // init with bindings
            Iterator<? extends ITriple<K, L, M>> triples = InferenceEngine.query(rule,
                    bestFirstPattern, sourceTripleIndex);
            
            // explode bindings for cheapest pattern
            final int thisRuleNo = ruleNo;
            // The transform is lazy: triples become bindings only as explodeBindingsRecursively
            // pulls them.
            Iterator<ConditionBinding<K, L, M>> bindings1Pat = Iterators.transform(triples,
                    new ITransformer<ITriple<K, L, M>, ConditionBinding<K, L, M>>() {
                        
                        @Override
                        public ConditionBinding<K, L, M> transform(ITriple<K, L, M> triple) {
                            RuleEngine.log.trace("[0." + thisRuleNo + ".triple] " + triple);
                            ConditionBinding<K, L, M> binding = ConditionBinding
                                    .createInitialBinding(rule, bestFirstPattern, triple);
                            RuleEngine.log.trace("[0." + thisRuleNo + ".triple] binding " + binding);
                            return binding;
                        }
                        
                    });
            Iterator<ConditionBinding<K, L, M>> explodedBindings = InferenceEngine
                    .explodeBindingsRecursively(rule, sourceTripleIndex, bindings1Pat,
                            this.costEstimator);
            
            // Marked as matched only if at least one full binding exists. This matters for
            // activation after the first loop round, because that round already runs all rules.
            if(explodedBindings.hasNext()) {
                RuleEngine.log.debug("Rule '" + rule.label() + "' matched.");
                markRuleAsMatched(rule);
            }
            
            while(explodedBindings.hasNext()) {
                ConditionBinding<K, L, M> explodedBinding = explodedBindings.next();
                // After explosion, every variable slot of the condition must be filled; checked
                // only when assertions are enabled.
                assert explodedBinding.size() == explodedBinding.capacity() : "bindingSize="
                        + explodedBinding.size() + " bindingCapacity="
                        + explodedBinding.capacity();
                // This only collects into startInfTripleSet and does not write the target;
                // inferLoop indexes the set in its first round. The returned count is not used
                // here.
                RuleUtils.materialiseTriples(rule, explodedBinding,
                        targetTripleIndex, startInfTripleSet);
            }
            
            ruleNo++;
        }
        RuleEngine.log
                .info("==================== Done: Initial iteration from all triples. Inferred "
                        + startInfTripleSet.size() + " triples");
        
        // Later rounds must match against source and inferred triples together, so they query a
        // combined view.
        ITripleIndex<K, L, M> combined = combine(sourceTripleIndex, targetTripleIndex);
        
        // The initial results may come from any rule, so the first loop round runs with every rule
        // active.
        this.activeRules.addAll(this.rules);
        
        InfStats infStats = inferLoop(startInfTripleSet, combined, targetTripleIndex);
        RuleEngine.log.info("==================== Done: Iteration from all triples. " + infStats);
    }
    
    /**
     * Starts the loop from the single triple (s, p, o), which the first round indexes into target
     * whether or not source already holds it. All rules are active for that first round.
     */
    public void inferIncrementalFromTriple(ITripleIndex<K, L, M> source, K s, L p, M o,
            ITripleIndex<K, L, M> target) {
        if(RuleEngine.log.isDebugEnabled()) {
            RuleEngine.log.debug("(" + s + "," + p + "," + o + ") infer incremental from here...");
        }
        
        ensureCompiledRules();
        ITripleIndex<K, L, M> combined = combine(source, target);
        this.activeRules.addAll(this.rules);
        Collection<ITriple<K, L, M>> startInf = new HashSet<ITriple<K, L, M>>();
        startInf.add(new KeyKeyEntryTuple<K, L, M>(s, p, o));
        inferLoop(startInf, combined, target);
    }
    
    /**
     * Each round indexes the last batch into the target, appends the buffer's triples to that
     * batch and clears the buffer, then runs inferOneIteration over the batch. The loop ends when
     * a round yields nothing and the buffer is empty.
     */
    private InfStats inferLoop(final Collection<ITriple<K, L, M>> startInf,
            ITripleIndex<K, L, M> sourceTripleIndex, ITripleIndex<K, L, M> targetTripleIndex) {
        int iteration = 1;
        Collection<ITriple<K, L, M>> triplesInferredInOneIteration = startInf;
        long newTriples = 0;
        
        // The buffer is tested as well, so triples supplied from outside keep the loop running
        // even after rules stop producing.
        while(!triplesInferredInOneIteration.isEmpty() || !isLowLevelInferenceEmpty()) {
            
            for(ITriple<K, L, M> triple : triplesInferredInOneIteration) {
                targetTripleIndex.index(triple.getKey1(), triple.getKey2(), triple.getEntry());
            }
            
            if(!isLowLevelInferenceEmpty()) {
                RuleEngine.log.debug("Using also " + this.lowLevelInferenceBuffer.size()
                        + " indirectly inferred triples");
                if(RuleEngine.log.isTraceEnabled()) {
                    if(this.lowLevelInferenceBuffer.size() <= 10) {
                        List<ITriple<K, L, M>> list = new ArrayList<ITriple<K, L, M>>();
                        this.lowLevelInferenceBuffer.exportAllTo(list);
                        for(ITriple<K, L, M> tr : list) {
                            RuleEngine.log.trace("LowLevel: " + tr);
                        }
                    }
                }
                // Buffer triples are added after the indexing step above, so they serve as rule
                // input in this round.
                this.lowLevelInferenceBuffer.exportAllTo(triplesInferredInOneIteration);
                this.lowLevelInferenceBuffer.clear();
            }
            
            Collection<ITriple<K, L, M>> lastInf = triplesInferredInOneIteration;
            // Counts buffer triples too. A batch of 5 plus 3 buffered triples adds 8.
            newTriples += lastInf.size();
            
            RuleEngine.log.trace("==================== Infer iteration #" + iteration
                    + "; lastInf.size=" + lastInf.size());
            triplesInferredInOneIteration = inferOneIteration(lastInf, // start
                                                                       // with
                                                                       // last
                                                                       // inferred
                    // triples, use index to do some traversals
                    sourceTripleIndex, iteration, this.costEstimator);
            iteration++;
        }
        
        // Holds by the loop condition; checked only when assertions are enabled.
        assert triplesInferredInOneIteration.isEmpty() : "newInf is empty, nothing to commit";
        
        InfStats infStats = new InfStats(iteration, newTriples);
        if(RuleEngine.log.isTraceEnabled()) {
            RuleEngine.log.trace("==================== Infered " + infStats.toString());
        }
        return infStats;
    }
    
    /**
     * Runs each active rule over lastInf and gathers its output in a fresh set. It then rebuilds
     * activeRules from the rules matched in this round and empties matchedRules. If only A matched
     * and A->B, B->C, the next round runs B and C, and A runs only if some path leads back to it.
     */
    private Collection<ITriple<K, L, M>> inferOneIteration(
            Collection<? extends ITriple<K, L, M>> lastInf, ITripleIndex<K, L, M> tripleIndex,
            int iteration, ICostEstimator<K, L, M> costEstimator) {
        
        if(RuleEngine.log.isDebugEnabled()) {
            for(ITripleRule<K, L, M> rule : this.matchedRules) {
                RuleEngine.log.debug("### Rule matched: " + rule.label());
            }
            
            @SuppressWarnings("unchecked")
            List<ITripleRule<K, L, M>> activeRulesList = Iterators.toList(this.activeRules
                    .iterator());
            Collections.sort(activeRulesList, new Comparator<ITripleRule<K, L, M>>() {
                @Override
                public int compare(ITripleRule<K, L, M> o1, ITripleRule<K, L, M> o2) {
                    return o1.label().compareTo(o2.label());
                }
            });
            for(ITripleRule<K, L, M> rule : activeRulesList) {
                RuleEngine.log.debug("### Active rule: " + rule.label());
            }
            
        }
        
        if(RuleEngine.log.isDebugEnabled()) {
            // Counts the whole index by iterating it, which costs a full scan, so it only runs
            // under debug.
            Iterator<ITriple<K, L, M>> it = tripleIndex.getTriples(new Wildcard(), new Wildcard(),
                    new Wildcard());
            int count = Iterators.count(it);
            RuleEngine.log.debug("Triple base contains " + HumanReadableText.largeNumber(count)
                    + " triples. Last inf = " + HumanReadableText.largeNumber(lastInf.size())
                    + " triples.");
        }
        
        Collection<ITriple<K, L, M>> newInf = new HashSet<ITriple<K, L, M>>();
        
        for(ITripleRule<K, L, M> rule : this.rules) {
            
            // Rules not reachable from any rule matched in the previous round are skipped this
            // round.
            if(!this.activeRules.contains(rule)) {
                RuleEngine.log.debug("There cannot be a match for rule " + rule.label());
                continue;
            }
            
            inferOneIteration_OneRule(rule, lastInf, tripleIndex, iteration, newInf, costEstimator);
        }
        
        // Cleared before activation so that only rules reachable from this round's matches survive
        // into the next round.
        this.activeRules = new HashSet<ITripleRule<K, L, M>>();
        
        for(ITripleRule<K, L, M> rule : this.matchedRules) {
            activateRules(rule);
        }
        
        this.matchedRules = new HashSet<ITripleRule<K, L, M>>();

        return newInf;
    }
    
    /**
     * Null is treated as empty, which makes the external buffer optional.
     */
    private boolean isLowLevelInferenceEmpty() {
        return this.lowLevelInferenceBuffer == null || this.lowLevelInferenceBuffer.isEmpty();
    }
    
    /**
     * Feeds each triple of lastInf, together with this engine, to InferenceEngine for the given
     * rule. It sums the counts returned and adds the sum to the instance total.
     */
    private void inferOneIteration_OneRule(ITripleRule<K, L, M> rule,
            Collection<? extends ITriple<K, L, M>> lastInf, ITripleIndex<K, L, M> tripleIndex,
            int iteration, Collection<ITriple<K, L, M>> newInf,
            ICostEstimator<K, L, M> costEstimator) {
        
        if(RuleEngine.log.isDebugEnabled()) {
            RuleEngine.log.debug("> Running rule '" + rule.label() + "' on " + lastInf.size()
                    + " triples                     ");
        }
        int inferredByThisRule = 0;
        
        Clock clock = new Clock().start();
        for(ITriple<K, L, M> triple : lastInf) {
            
            this.processedInputTriples++;
            if(this.processedInputTriples % this.reportingThreshold == 0) {
                this.reportingThreshold *= 2;
                RuleEngine.log.info(">> Processed "
                        + HumanReadableText.largeNumber(this.processedInputTriples)
                        + " input triples. Inferred  "
                        + HumanReadableText.largeNumber(this.inferredTriples) + " triples");
                // Reports the time since the previous report and restarts the clock for the next
                // interval.
                long millis = clock.stopAndGetDuration("triples");
                clock.start();
                RuleEngine.log.debug("Millis = " + millis);
            }
            
            if(RuleEngine.log.isDebugEnabled()) {
                RuleEngine.log.debug(">> Processing triple " + triple);
            }
            
            inferredByThisRule += InferenceEngine.inferOneIteration_OneRule_OneTriple(this, rule,
                    triple, tripleIndex, newInf, iteration, costEstimator);
        }
        
        this.inferredTriples += inferredByThisRule;
        
        if(RuleEngine.log.isDebugEnabled()) {
            if(inferredByThisRule > 0) {
                RuleEngine.log.debug("> Rule '" + rule.label() + "' inferred " + inferredByThisRule
                        + " triples");
            }
        }
        
        if(RuleEngine.log.isDebugEnabled()) {
            if(newInf.size() > 0) {
                if(iteration > 1) {
                    RuleEngine.log.debug("> Total NewInf.size = " + newInf.size());
                }
            }
        }
    }
    
    /**
     * Hook for recording a match; matched rules decide which rules run in the following round.
     */
    @Override
    public void markRuleAsMatched(ITripleRule<K, L, M> rule) {
        this.matchedRules.add(rule);
    }


    @Override
    public void setCostEstimator(ICostEstimator<K, L, M> costEstimator) {
        // Read from the field at each call, so the change applies to the next inference run.
        this.costEstimator = costEstimator;
    }
    
    public void setLowLevelTripleInferenceSource(
            TripleSetWithDirtyFlag<K, L, M> lowLevelInferenceBuffer) {
        // Once its triples have been taken as input, the engine clears this buffer each round, so
        // anything added later is picked up in the next round.
        this.lowLevelInferenceBuffer = lowLevelInferenceBuffer;
    }
    
}
