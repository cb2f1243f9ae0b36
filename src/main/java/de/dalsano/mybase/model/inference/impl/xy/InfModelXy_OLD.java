package de.dalsano.mybase.model.inference.impl.xy;

import de.dalsano.cds.CdsIdT;
import de.dalsano.cds.CdsRules;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.impl.mem.MemorySymbolSet;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IItemSetTripleIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.mybase.ConfParamsMyBase;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.triplerules.IRuleEngine;
import de.dalsano.triplerules.TripleSetWithDirtyFlag;
import de.dalsano.triplerules.impl.RuleEngine;

import java.util.HashSet;
import java.util.Iterator;

import org.xydra.annotations.IgnoreMemoryConsumption;
import org.xydra.base.Base;
import org.xydra.base.IHasLabel;
import org.xydra.base.XId;
import org.xydra.common.NanoClock;
import org.xydra.core.util.ConfigUtils;
import org.xydra.env.Env;
import org.xydra.index.ITripleIndex;
import org.xydra.index.impl.SerializableMapSetIndex;
import org.xydra.index.impl.SmallEntrySetFactory;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.ITriple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * An {@link IInfModel} which is lazy for triple add/removal and lazy for
 * inference. Use {@link #ensureIsComputed(IndexManager.IIndexProgress)} to
 * explicitly (re)build the inference.
 * 
 * 
 * 
 * To understand the major methods read:
 * 
 * 1) {@link PIndex_OLD#index(XId, XId, XId)}
 * 
 * 2) {@link RuleEngine}
 * 
 * @deprecated
 */
@Deprecated
public class InfModelXy_OLD implements IInfModel, IHasLabel, IItemSetManagedIndex, IItemSetTripleIndex,
		ITripleIndex<XId, XId, XId> {

	private static final Logger log = LoggerFactory.getLogger(InfModelXy_OLD.class);

	@IgnoreMemoryConsumption
	IItemSet baseItemSet;

	PIndex_OLD<XId> pindex;

	/** Not modified by inference by a {@link RuleEngine}, tiny, on disk. */
	SerializableMapSetIndex<XId, XId> index_op;

	private final MemorySymbolSet symbolSet;

	public static void addCdsRules(IRuleEngine<XId, XId, XId> ruleEngine, IoProgressReporter iop) {
		CdsRules<XId> cdsRules = new CdsRules<XId>(CDS.ID_MAPPER);
		cdsRules.addAxiomaticRulesForCDS_exceptTransitives(ruleEngine);
		iop.getClock().stopAndStart("infmodel-builtin-rules");
	}

	/**
	 * Storage for all low level inferences, or all of them if they are very
	 * many
	 * 
	 */
	private final TripleSetWithDirtyFlag<XId, XId, XId> lowLevelInferenceBuffer;

	/**
	 * Rule engine to be used to infer missing {@link ITriple}s on request. Start
	 * inference by invoking {@link InfModelXy_OLD#ensureInferenceIsComputed()}.
	 * 
	 * At first we provide just a small set of axioms: support for CDS.
	 * 
	 */
	public transient RuleEngine<XId, XId, XId> ruleEngine;

	private transient CdsIdT<XId> cds;

	public InfModelXy_OLD(XId baseId, IItemSet baseItemSet, IndexManager indexManager) {
		log.debug("boot InfModel");

		// prefix with "_" to allow for multiple models per myBase
		this.id = Base.toId("_" + baseId + "-inf");

		this.indexState = indexManager.register(this, this.id, "Computer Assisted Thinking Index");
		// A non-empty base needs inference, so the index starts dirty; an empty base starts as
		// registered.
		if (!baseItemSet.isEmpty()) {
			this.indexState.markAsDirty();
		}

		this.baseItemSet = baseItemSet;

		this.symbolSet = new MemorySymbolSet(baseItemSet.getId());

		boolean concurrent = true;
		// Both the entry-set factory and the index are built in concurrent mode.
		this.index_op = new SerializableMapSetIndex<XId, XId>(new SmallEntrySetFactory(concurrent), concurrent);
		this.lowLevelInferenceBuffer = new TripleSetWithDirtyFlag<XId, XId, XId>(new HashSet<ITriple<XId, XId, XId>>(),
				false);

		this.cds = new CdsIdT<XId>(CDS.ID_MAPPER);
		this.pindex = new PIndex_OLD<XId>(this.cds, true);
		// The p-index writes its low-level inferences into the same buffer that the rule engine
		// reads from.
		this.pindex.setLowLevelTripleInferenceTarget(this.lowLevelInferenceBuffer);

		this.ruleEngine = new RuleEngine<XId, XId, XId>();
		this.ruleEngine.setLowLevelTripleInferenceSource(this.lowLevelInferenceBuffer);

		addCdsRules(this.ruleEngine, IoProgressReporter.createOnLogInfo(log));

	}

	public void addSymbol(CSymbol symbol) {
		this.symbolSet.addSymbol(symbol);
	}

	@Override
	public synchronized void clear() {
		this.index_op.clear();
		this.pindex.clear();
		this.lowLevelInferenceBuffer.clear();
		this.indexState.markAsDirty();
	}

	@Override
	public boolean contains(Constraint<XId> c1, Constraint<XId> c2, Constraint<XId> c3) {
		ensureInference();
		return this.getTriples(c1, c2, c3).hasNext();
	}

	@Override
	public boolean contains(XId s, XId p, XId o) {
		ensureInference();
		return this.getTriples(s, p, o).hasNext();
	}

	@Override
	public String dump() {
		log.info(toString());
		return "";
	}

	/**
	 * Makes the managed index computed, then checks the low-level buffer; the useDirtyInference
	 * setting only picks between an early return and a debug log, so neither branch recomputes.
	 */
	private void ensureInference() {
		/*
		 * If the index is dirty, the inference concept is also considered
		 * dirty.
		 */
		this.indexState.ensureIsComputed(null);

		if (!isReallyComputed()) {
			/* lazy computation */
			// TODO implement readonly switch or make lock
			synchronized (this.INF_LOCK) {
				// The setting is read from the environment on every call while the buffer is
				// dirty.
				boolean useDirtyInf = ConfigUtils.isTrue(Env.get().conf(), ConfParamsMyBase.USE_DIRTY_INFERENCE);

				if (!useDirtyInf) {
					return;
				} else {
					log.debug("Skipping inference, although dirty");
				}
			}
		}

	}

	@Override
	public XId getId() {
		return this.id;
	}

	@Override
	public String getLabel() {
		return "Computer Assisted Thinking Index";
	}

	@Override
	public IRuleEngine<XId, XId, XId> getRuleEngine() {
		return this.ruleEngine;
	}

	@Override
	public String getStats() {
		// Counts by full iteration over the base triples and index_op, so this is linear in their
		// size.
		return "base.tripleIndex=" + Iterators.count(this.baseItemSet.getTripleIndex().getTriples((XId) null, null, null)) + " dirty?"
				+ !this.indexState.isComputed() + " index_op.keys=" + Iterators.count(this.index_op.keyIterator()) + " .values="
				+ Iterators.count(this.index_op.values()) + " PIndex=" + this.pindex.size();
	}

	public CSymbol getSymbolById(XId symbolId) {
		ensureIsComputed(null);
		return this.symbolSet.getSymbolById(symbolId);
	}

	public Iterator<CSymbol> getSymbols() {
		ensureIsComputed(null);
		return this.symbolSet.getSymbols();
	}

	@Override
	public Iterator<ITriple<XId, XId, XId>> getTriples(Constraint<XId> c1, Constraint<XId> c2, Constraint<XId> c3) {
		ensureInference();
		return getTriples(c1.getExpected(), c2.getExpected(), c3.getExpected());
	}

	@Override
	public synchronized Iterator<ITriple<XId, XId, XId>> getTriples(XId s, XId p, XId o) {
		ensureInference();
		return this.pindex.query(s, p, o);
	}

	/**
	 * Should be called after calling {@link #onTripleAdd(XId, XId, XId)} or
	 * {@link #onTripleRemove(XId, XId, XId)} to rebuild the index (call before
	 * index access).
	 * 
	 * @return always true
	 */
	@Override
	public synchronized boolean ensureInferenceIsComputed() {
		// Rebuilds unconditionally and always returns true; the state is marked dirty while
		// indexes are wiped and computed only at the end.
		ensureIsComputed(null);

		log.info("Running reCompute");

		NanoClock clock = new NanoClock();
		clock.start();

		this.pindex.clear();
		this.index_op.clear();

		/* We have just wiped it. */
		this.indexState.markAsDirty();

		this.lowLevelInferenceBuffer.clear();
		this.lowLevelInferenceBuffer.markAsComputed();

		clock.stopAndStart("clear");

		ITripleIndex<XId, XId, XId> baseTripleIndex = this.baseItemSet.getTripleIndex();

		/* Build index_op as well as index_p from triples */
		Iterator<ITriple<XId, XId, XId>> tripleIt = baseTripleIndex.getTriples((XId) null, null, null);
		// Each base triple goes through onTripleAdd, which also runs incremental inference
		// whenever the buffer reports all inferred.
		while (tripleIt.hasNext()) {
			ITriple<XId, XId, XId> triple = tripleIt.next();
			onTripleAdd(triple.s(), triple.p(), triple.o());
		}

		clock.stopAndStart("build index_op & pindex");

		// TODO magically derive rules from pindex, basically symmetric
		// properties

		this.pindex.inferAll();

		clock.stopAndStart("infer-pindex");

		/* Let the RuleEngine do its magic: */
		this.ruleEngine.inferAll(this.pindex.asMapSetIndex_infd(), this.pindex.asMapSetIndex_infd());

		clock.stopAndStart("infer-rules");

		this.indexState.markAsComputed();

		log.info("Done reCompute. Stats = " + clock.getStats());
		return true;
	}

	/*
	 * This is needed so as to let the last inference operation finish. We can
	 * decide to not build new indexes before searching depending on the
	 * readonlyflag but we should never have two write jobs happening in
	 * parallel.
	 */
	public boolean isReallyComputed() {
		// A null buffer can only be seen before the constructor has assigned it.
		if (this.lowLevelInferenceBuffer == null) {
			/*
			 * pre-constructor calls, in that case we have no inferred
			 * informations and can claim we are fine (?)
			 */
			return true;
		}
		return this.lowLevelInferenceBuffer.isAllInferred();
	}

	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);
		return this.baseItemSet.getTripleIndex().isEmpty();
	}

	public void removeSymbol(CSymbol symbol) {
		this.symbolSet.removeSymbol(symbol);
	}

	public void removeSymbol(XId symbolId) {
		this.symbolSet.removeSymbol(symbolId);
	}

	/**
	 * Replace Substring in strings in symbol set.
	 * 
	 * @param search
	 * @param replace
	 */
	public void searchAndReplaceInStringValues(String search, String replace) {
		this.symbolSet.searchAndReplaceInStringValues(search, replace);
	}

	public void setBaseItemSet(IItemSet baseItemSet) {
		this.baseItemSet = baseItemSet;
	}

	@Override
	public int size() {
		ensureIsComputed(null);
		return this.pindex.size();
	}

	@Override
	public String toDebugString() {
		ensureIsComputed(null);
		return this.symbolSet.toDebugString();
	}

	@Override
	public synchronized String toString() {
		ensureInference();
		StringBuilder b = new StringBuilder();

		b.append("========= BaseModel ========= \n");
		b.append(this.baseItemSet.getTripleIndex().toString()).append("\n");

		b.append("========= InfModel  ========= \n");
		b.append("IsDirty? " + !this.indexState.isComputed() + "\n");

		b.append("====== index_p ======\n");
		b.append(this.pindex.toString()).append("\n");
		return b.toString();
	}

	private final XId id;

	private final IndexState indexState;

	/** Lock while repopulating in-memory indexes */
	private final Object INF_LOCK = new Object();

	@Override
	public synchronized void onTripleAdd(XId s, XId p, XId o) {
		index(s, p, o);
	}

	@Override
	public synchronized void onTripleRemove(XId s, XId p, XId o) {
		deIndex(s, p, o);
	}

	@Override
	public synchronized boolean index(XId s, XId p, XId o) {

		/* 1. Index additional Information */

		boolean changes = this.index_op.index(o, p);

		// Short-circuit: contains is checked only when index_op reported no change, and
		// pindex.index runs either way.
		changes = changes || !this.pindex.contains(s, p, o);

		this.pindex.index(s, p, o);

		/*
		 * 2. If there are changes, let the RuleEngine do its magic.
		 */
		if (changes == false)
			return false;

		// Incremental inference runs only while the buffer is fully inferred; otherwise the next
		// full rebuild covers the triple.
		if (isReallyComputed()) {
			ITripleIndex<XId, XId, XId> infdView = this.pindex.asMapSetIndex_infd();
			this.ruleEngine.inferIncrementalFromTriple(infdView, s, p, o, infdView);
		}

		return true;
	}

	@Override
	public synchronized boolean deIndex(XId s, XId p, XId o) {

		// index_op is touched only when the p-index really held the triple, so both stay
		// consistent.
		boolean b = this.pindex.deIndex(s, p, o);

		if (b == false)
			return false;

		this.index_op.deIndex(o, p);

		return true;
	}

	/*** IItemSetTripleIndex API */

	@Override
	public Iterator<XId> getObjects_XXX() {
		return null;
	}

	@Override
	public Iterator<XId> getObjects_SPX(XId s, XId p) {
		return null;
	}

	@Override
	public Iterator<XId> getPredicates_XXX() {
		return null;
	}

	@Override
	public Iterator<XId> getPredicates_SXX(XId s) {
		return null;
	}

	@Override
	public Iterator<XId> getPredicates_SXO(XId s, XId o) {
		return null;
	}

	@Override
	public Iterator<XId> getSubjects_XXX() {
		return null;
	}

	@Override
	public Iterator<XId> getSubjects_XPO(XId p, XId o) {
		return null;
	}

	/*** IItemSetManagedIndex API */

	@Override
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		/*
		 * We have three states: dirty, computing, ready. Dirty means we've
		 * tainted the index in some way till we manage to restore it.
		 * 
		 * Computing means we're currently computing the index.
		 */

		boolean reComputed = this.indexState.ensureIsComputed(indexProgress);
		// Inference reruns only when the index state reports that it just recomputed.
		if (reComputed) {
			ensureInferenceIsComputed();
		}

		return reComputed;
	}

	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}

	@Override
	public ITripleIndex<XId, XId, XId> getBaseTripleIndex() {
		// NOT IMPLEMENTED
		return null;
	}
}
