package de.dalsano.cmodel.service;

import de.dalsano.cmodel.fact.CEntity;
import de.dalsano.cmodel.fact.CFact;
import de.dalsano.cmodel.fact.CFactSet;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.impl.CombinedFactSet;
import de.dalsano.texthtml.text.HumanReadableText;
import de.dalsano.triplerules.ITriplePattern;
import de.dalsano.triplerules.impl.InferenceEngine;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xydra.base.XId;
import org.xydra.core.util.Clock;
import org.xydra.index.IEntrySet;
import org.xydra.index.impl.FastEntrySetFactory;
import org.xydra.index.impl.MapSetIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.KeyEntryTuple;
import org.xydra.index.query.Wildcard;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Triggers Service on Facts till no more inferences are done.
 * 
 * TODO As an optimization: If {@link CService} can tell what facts they process
 * on and produce it
 */
public class ServiceEngine {

	private static final Logger log = LoggerFactory
	        .getLogger(ServiceEngine.class);

	/**
	 * Adding a service resets the compiled flag, so dependencies are rebuilt before the next
	 * inference run.
	 */
	private final Set<COptimizedService> services = new HashSet<COptimizedService>();

	private boolean servicesAreCompiled = false;

	public void addService(final COptimizedService service) {
		this.services.add(service);
		this.servicesAreCompiled = false;
	}

	// TODO: speed up condition checking. Build indexes of which services may be
	// triggered by which kind of patterns, etc.

	// per iteration:
	private Set<CService> activeServices = new HashSet<CService>();

	/**
	 * Filled while an iteration runs, through markServiceAsMatched; it only decides which services
	 * may run in the next iteration.
	 */
	private Set<CService> matchedServices = new HashSet<CService>();

	/**
	 * When service A becomes active, A ---> B if it calls B on some other Fact
	 * or Symbol.
	 * 
	 * We need an inverted index which, given a service A, tells us, if A
	 * became active, which services are called (enabled). Then, we can apply B
	 * on Facts
	 */
	private final MapSetIndex<CService, CService> serviceDependencies = new MapSetIndex<CService, CService>(
			new FastEntrySetFactory());

	/**
	 * @param matchedService
	 *            just triggered such that the conditions looks favorable for
	 *            each service it can enable
	 */
	private void activateServices(final CService matchedService) {
		// Walks the dependency graph to its transitive closure; the contains check stops recursion
		// on cycles, including a service that triggers itself.
		IEntrySet<CService> otherServices = this.serviceDependencies
				.lookup(matchedService);
		if (otherServices != null) {
			for (CService other : otherServices) {
				if (!this.activeServices.contains(other)) {
					this.activeServices.add(other);
					activateServices(other);
				}
			}
		}
	}

	/**
	 * Synchronized so two callers cannot compile at once; the rest of the engine keeps
	 * unsynchronized per-iteration state.
	 */
	private synchronized void ensureCompiledServices() {
		if (this.servicesAreCompiled) {
			return;
		}
		compileServices();
	}

	/**
	 * Compares every pair, itself included, so n services cost n squared checks. Entries are added
	 * to the existing index and old ones are never removed.
	 */
	private void compileServices() {
		for (COptimizedService service : this.services) {
			service.compile();
			for (COptimizedService otherService : this.services) {
				if (ServiceUtils.couldTrigger(service, otherService)) {
					this.serviceDependencies.index(service, otherService);
				}
			}
		}
		if (log.isDebugEnabled()) {
			Iterator<KeyEntryTuple<CService, CService>> it = this.serviceDependencies
					.tupleIterator(new Wildcard<CService>(),
							new Wildcard<CService>());
			while (it.hasNext()) {
				KeyEntryTuple<CService, CService> tuple = it.next();
				log.debug("Service triggers " + tuple.getFirst().label()
						+ " -> " + tuple.getSecond().label());
			}
		}
		this.servicesAreCompiled = true;
	}

	/**
	 * Process all services on all source facts
	 * 
	 * @param source
	 * @param target
	 */
	public void inferAll(final CFactSet source,
			final CFactSet target) {
		ensureCompiledServices();
		// Iteration 0 scans the whole source, once per service, on its symbol and triple
		// conditions; later iterations only see newly inferred facts.
		log.info("[0=iteration.x=serviceNumber] ==================== Initial iteration from all triples...");
		Set<CFact> startInf = new HashSet<CFact>();
		int serviceNo = 1;
		for (COptimizedService service : this.services) {

			if (log.isDebugEnabled()) {
				log.debug("[0." + serviceNo + "=service] Processing service '"
						+ service.label() + "' (Service " + serviceNo
						+ " of " + this.services.size() + ")");
			}

			// symbol conditions
			ContentTypePattern cp = service.condition().contentPattern();
			if(!cp.isEmpty()) {
				Iterator<CSymbol> symbolIt = source.getSymbols();
				while (symbolIt.hasNext()) {
					CSymbol symbol = symbolIt.next();
					String contentTypeUri = symbol.getContent().getContentTypeUri();
					if(cp.matches(contentTypeUri)) {					
						service.processSymbol(symbol, startInf);
					}
				}
			}
			
			// triple conditions
			Set<ITriplePattern<XId, XId, XId>> tp = service.condition().triplePattern().patterns();
			if(!tp.isEmpty()) {
				Iterator<CTriple> tripleIt = source.getTriples();
				while (tripleIt.hasNext()) {
					CTriple triple = tripleIt.next();
					if(matches(tp, triple)) {
						service.processTriple(triple, startInf);
					}
				}				
			}
			serviceNo++;
		}
		log.info("==================== Done: Initial iteration from all triples. Inferred "
				+ startInf.size() + " triples");
		// stand back: while we are looping, add new inferred facts to the set
		CFactSet combined = new CombinedFactSet(source, target);
		// assume that all services may be active in the initial step
		this.activeServices.addAll(this.services);
		inferLoop(startInf, combined, target);
	}

	public static boolean matches(final Set<ITriplePattern<XId, XId, XId>> tp,
			final CTriple triple) {
		for(ITriplePattern<XId, XId, XId> pattern : tp) {
			if(InferenceEngine.matches(pattern, triple)) {
				return true;
			}
		}
		return false;
	}

	private void inferLoop(final Collection<CFact> startInf,
			final CFactSet source,
			final CFactSet target) {

		int iteration = 1;
		Collection<CFact> newInf = startInf;
		// Runs until an iteration infers nothing. Newly inferred facts are added to target first,
		// then serve as the input for the next round.
		while (!newInf.isEmpty()) {
			// commit
			for (CFact fact : newInf) {
				// remember newly inferred facts
				target.addFact(fact);
			}
			Collection<CFact> lastInf = newInf;
			log.debug("==================== Infer iteration #" + iteration
					+ "; lastInf.size=" + lastInf.size());
			// Facts already in target that get inferred again still go into newInf, so termination
			// depends on the services not reporting repeats.
			newInf = inferOneIteration(lastInf, source, iteration);
			iteration++;
		}
		assert newInf.size() == 0 : "newInf is empty, nothing to commit";
	}

	public void inferIncrementalFromFact(final CFactSet source,
			final CFact fact,
			final CFactSet target) {
		ensureCompiledServices();
		// stand back: while we are looping, add new inferred facts to the
		// set
		CFactSet combined = new CombinedFactSet(source, target);
		// assume that all services may be active in the initial step
		this.activeServices.addAll(this.services);
		// start processing
		Collection<CFact> startInf = new HashSet<CFact>();
		startInf.add(fact);
		inferLoop(startInf, combined, target);
	}

	private int processedInputTriples = 0;
	private int inferredTriples = 0;

	private Collection<CFact> inferOneIteration(
			final Collection<? extends CFact> lastInf,
			final CFactSet tripleIndex, final int iteration) {
		// dump matched services
		if (log.isDebugEnabled()) {
			for (CService service : this.matchedServices) {
				log.debug("### Service matched: " + service.label());
			}
			for (CService service : this.activeServices) {
				log.debug("### Active service: " + service.label());
			}
		}

		if (log.isDebugEnabled()) {
			Iterator<CEntity> it = tripleIndex.getEntities();
			int count = Iterators.count(it);
			log.debug("Fact base contains "
					+ HumanReadableText.largeNumber(count)
					+ " facts. Last inf = "
					+ HumanReadableText.largeNumber(lastInf.size())
					+ " facts.");
		}

		// A set, so a fact inferred by several services in one iteration is counted only once.
		Collection<CFact> newInf = new HashSet<CFact>();

		for (COptimizedService service : this.services) {

			//if not active, there cannot be a match for it
			if (!this.activeServices.contains(service)) {
				log.debug("There cannot be a match for service "
						+ service.label() + "");
				continue;
			}
			inferOneIteration_OneService(service, lastInf, tripleIndex,
					iteration, newInf);
		}

		// Only services reachable from this iteration's matches stay active. A match with no
		// dependants leaves the next round empty for those services.
		this.activeServices = new HashSet<CService>();
		for (CService service : this.matchedServices) {
			activateServices(service);
		}
		this.matchedServices = new HashSet<CService>();

		return newInf;

	}

	/**
	 * Progress is logged at 1000, 2000, 4000, ... processed facts. The threshold and counters span
	 * all runs of this engine.
	 */
	private long reportingThreshold = 1000;

	private void inferOneIteration_OneService(final COptimizedService service,
			final Collection<? extends CFact> lastInf,
			final CFactSet model,
			final int iteration, final Collection<CFact> newInf) {

		if (log.isDebugEnabled()) {
			log.debug("> Running service '" + service.label() + "' on "
					+ lastInf.size()
					+ " triples                     ");
		}

		int inferredByThisService = 0;

		Clock clock = new Clock().start();
		for (CFact fact : lastInf) {

			this.processedInputTriples++;
			if (this.processedInputTriples % this.reportingThreshold == 0) {
				this.reportingThreshold *= 2;
				log.info(">> Processed "
						+ HumanReadableText
								.largeNumber(this.processedInputTriples)
						+ " input triples. Inferred  "
						+ HumanReadableText.largeNumber(this.inferredTriples)
						+ " triples");
				// The logged time covers the span since the last report, not the whole run.
				long millis = clock.stopAndGetDuration("triples");
				clock.start();
				log.debug("Millis = " + millis);
			}

			if (log.isDebugEnabled()) {
				log.debug(">> Processing fact " + fact);
			}

			inferredByThisService += inferOneIteration_OneService_OneFact(service, fact,
					model, newInf, iteration);

		}
		this.inferredTriples += inferredByThisService;

		if (log.isDebugEnabled() && inferredByThisService > 0) {
			log.debug("> Service '" + service.label() + "' inferred "
					+ inferredByThisService + " triples");
		}

		if (log.isDebugEnabled() && newInf.size() > 0 && iteration > 1) {
			log.debug("> Total NewInf.size = " + newInf.size());
		}
	}

	public void markServiceAsMatched(final CService service) {
		this.matchedServices.add(service);
	}

	/**
	 * For debugging: dump all registered services
	 */
	public void dumpServices() {
		Map<String, CService> map = new TreeMap<String, CService>();
		for (CService service : this.services) {
			map.put(service.label(), service);
		}
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, CService> e : map.entrySet()) {
			b.append(e.getValue().toString());
		}
		log.info("\n" + b.toString());
	}

	/**
	 * Applies one service to one fact, if the service condition matches.
	 * 
	 * @param service
	 * @param fact
	 * @param model
	 * @param newInf
	 * @param iteration
	 * @return the number of facts inferred by the service
	 */
	public int inferOneIteration_OneService_OneFact(final COptimizedService service,
			final CFact fact,
			final CFactSet model,
			final Collection<CFact> newInf, final int iteration) {
		int inferred = 0;

		if (service.condition().matches(fact)) {
			if (log.isTraceEnabled()) {
				log.trace(">>> Condition " + service.condition()
						+ " matches " + fact);
			}
			// Recorded before processing, so the service counts as matched even if it infers
			// nothing.
			markServiceAsMatched(service);
			inferred += service.processFact(fact, model, newInf);
		}

		return inferred;
	}

}
