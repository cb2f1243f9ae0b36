package de.dalsano.mybase.model.inference.impl.xy;

import de.dalsano.cds.CdsIdT;
import de.dalsano.cds.CdsRules;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.mybase.model.inference.impl.twolayer.TwoLayer_TripleCore;
import de.dalsano.triplerules.IRuleEngine;
import de.dalsano.triplerules.TripleSetWithDirtyFlag;
import de.dalsano.triplerules.impl.RuleEngine;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.util.HashSet;
import java.util.Iterator;

import org.xydra.base.IHasLabel;
import org.xydra.base.XId;
import org.xydra.common.NanoClock;
import org.xydra.core.XX;
import org.xydra.index.IRemovableTripleSink;
import org.xydra.index.ITripleIndex;
import org.xydra.index.query.Constraint;
import org.xydra.index.query.ITriple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * An {@link IInfModel} which is lazy for triple add/removal and lazy for
 * inference. Use {@link #ensureIsComputed(IndexManager.IIndexProgress)} to
 * explicitly (re)build the inference.
 * 
 * To understand the major methods read:
 * 
 * 1) {@link TwoLayer_TripleCore}
 * 
 * 2) {@link RuleEngine}
 * 
 * @see RuleEngine
 * @see TwoLayer_TripleCore
 */
public class InfModelXy implements IInfModel, IHasLabel {

	private static final Logger log = LoggerFactory.getLogger(InfModelXy.class);

	public static void addCdsRules(IRuleEngine<XId, XId, XId> ruleEngine, IoProgressReporter iop) {
		CdsRules<XId> cdsRules = new CdsRules<XId>(CDS.ID_MAPPER);
		cdsRules.addAxiomaticRulesForCDS(ruleEngine);
		iop.getClock().stopAndStart("infmodel-builtin-rules");
	}

	public static InfModelXy create(IndexManager myBaseIndexManager) {
		CdsIdT<XId> cds = new CdsIdT<XId>(CDS.ID_MAPPER);
		XId id = XX.toId("_infModel");
		return new InfModelXy(id, myBaseIndexManager, cds);
	}

	/**
	 * Use {@link #create(IndexManager)} to create a new instance.
	 * 
	 * @param id
	 * @param myBaseIndexManager
	 * @param cds
	 */
	public InfModelXy(XId id, IndexManager myBaseIndexManager, CdsIdT<XId> cds) {
		log.debug("boot InfModel");

		this.id = id;

		this.tripleEventListener = new IRemovableTripleSink<XId, XId, XId>() {

			@Override
			public boolean deIndex(XId s, XId p, XId o) {
				return onAfterRemoveBaseTriple(s, p, o);

			}

			@Override
			public boolean index(XId s, XId p, XId o) {
				return onAfterAddBaseTriple(s, p, o);
			}
		};

		// Registration comes before the triple core is built, so the assertions check that a fresh
		// index starts neither computed nor updating.
		this.indexState = myBaseIndexManager.register(this, getId(), "Computer Assisted Thinking Index");
		assert !this.indexState.isComputed();
		assert !this.indexState.isUpdating();

		// The core reports base additions and removals back through the listener, which must
		// already exist at this point.
		this.tripleCore = new TwoLayer_TripleCore<XId>(cds, this.tripleEventListener);

		RuleEngine<XId, XId, XId> ruleEngine = new RuleEngine<XId, XId, XId>();
		setRuleEngine(ruleEngine);

		// Built-in CDS rules are added once per instance; a rule engine set later through
		// setRuleEngine does not get them.
		addCdsRules(ruleEngine, IoProgressReporter.createOnLogInfo(log));

	}

	@Override
	public boolean contains(Constraint<XId> c1, Constraint<XId> c2, Constraint<XId> c3) {
		// Every read path first rebuilds a dirty inference layer, so a read may be costly right
		// after a removal.
		ensureIsComputed(null);
		return this.getTriples(c1, c2, c3).hasNext();
	}

	@Override
	public boolean contains(XId s, XId p, XId o) {
		ensureIsComputed(null);
		return this.getTriples(s, p, o).hasNext();
	}

	@Override
	public String dump() {
		log.info(toDebugString());
		return "";
	}

	/**
	 * Alternative to {@link #dump()} that dumps only the layer(s) selected by
	 * infLayer.
	 * 
	 * @param infLayer which layer(s) to dump
	 * @return the empty string.
	 */
	public String dump(InfLayerRead infLayer) {
		log.info(tripleCore.toDebugString(infLayer));
		return "";
	}

	/**
	 * @return a {@link ITripleIndex} to access the base {@link ITriple}s without
	 *         allowing write access to these and without inferred
	 *         {@link ITriple}s.
	 */
	@Override
	public ITripleIndex<XId, XId, XId> getBaseTripleIndex() {
		return this.tripleCore.asBaseTripleIndex();
	}

	@Override
	public XId getId() {
		return this.id;
	}

	@Override
	public String getLabel() {
		return "Computer Assisted Thinking Index";
	}

	/**
	 * Should be made only available for tests in the end!
	 * 
	 * @return a {@link ITripleIndex} to access base {@link ITriple}s and write
	 *         access to inferred triples.
	 * 
	 *         Careful if you want to use this: You must know what you are
	 *         doing! Do not retain references!
	 */
	public ITripleIndex<XId, XId, XId> getReadBothWriteInfdTripleIndex() {
		return this.tripleCore.asReadBothWriteInfdTripleIndex();
	}

	@Override
	public IRuleEngine<XId, XId, XId> getRuleEngine() {
		return this.ruleEngine;
	}

	@Override
	public String getStats() {
		return "dirty?" + !this.indexState.isComputed() + " tripleCore=" + this.tripleCore.size();
	}

	@Override
	public Iterator<ITriple<XId, XId, XId>> getTriples(Constraint<XId> c1, Constraint<XId> c2, Constraint<XId> c3) {
		ensureIsComputed(null);
		return getTriples(c1.getExpected(), c2.getExpected(), c3.getExpected());
	}

	@Override
	public synchronized Iterator<ITriple<XId, XId, XId>> getTriples(XId s, XId p, XId o) {
		ensureIsComputed(null);
		// Reads return base and inferred triples together.
		return this.tripleCore.getTriples(s, p, o, InfLayerRead.Both);
	}

	@Override
	public boolean isEmpty() {
		// Empty only if neither base nor inferred layer holds a triple, matching what reads return.
		return isEmpty(InfLayerRead.Both);
	}

	/**
	 * @param infLayerRead whether to look in the base- or inferred layer.
	 * @return true if there is no triple for either the base- or the inferred
	 *         layer (this method doesn't care about any combination between
	 *         both) - s.a.
	 */
	public boolean isEmpty(InfLayerRead infLayerRead) {
		return this.tripleCore.isEmpty(infLayerRead);
	}

	/**
	 * Returns false when nothing was inferred: either the index is not updating, or it is already
	 * dirty and a full rebuild will cover this triple anyway.
	 */
	public boolean onAfterAddBaseTriple(XId s, XId p, XId o) {

		/*
		 * Don't index if not even our underlying index is in update mode.
		 */
		if (!this.indexState.isUpdating())
			return false;

		/* Let's test the index for dirty-ness. */
		if (!isComputed())
			return false;

		/*
		 * Let the RuleEngine do its magic: The RuleEngine will start inference
		 * and write the newly inferred triples into the inferred layer.
		 */
		ITripleIndex<XId, XId, XId> infdView = getReadBothWriteInfdTripleIndex();
		// The same view is source and target, so new inferences land only in the inferred layer
		// while reading both layers.
		this.ruleEngine.inferIncrementalFromTriple(infdView, s, p, o, infdView);

		return true;
	}

	/**
	 * Removal cannot be undone incrementally, so it only marks the index dirty and the next read
	 * recomputes everything.
	 */
	public boolean onAfterRemoveBaseTriple(XId s, XId p, XId o) {
		/* Same here. */
		if (!this.indexState.isUpdating())
			return false;

		// TODO can we implement this smarter? and when?
		this.indexState.markAsDirty();
		return true;
	}

	/**
	 * Should/can only be called after construction.
	 * 
	 * @param ruleEngine
	 */
	public void setRuleEngine(RuleEngine<XId, XId, XId> ruleEngine) {
		this.ruleEngine = ruleEngine;
		// A new rule engine always gets a fresh, empty low-level buffer that starts marked not
		// computed.
		this.dirtyTripleSet = new TripleSetWithDirtyFlag<XId, XId, XId>(new HashSet<ITriple<XId, XId, XId>>(), false);
		this.ruleEngine.setLowLevelTripleInferenceSource(this.dirtyTripleSet);
	}

	@Override
	public int size() {
		ensureIsComputed(null);
		return this.tripleCore.size();
	}

	@Override
	public String toDebugString() {
		ensureIsComputed(null);
		StringBuilder b = new StringBuilder();

		b.append("========= InfModel  ========= \n");
		b.append("IndexIsComputed? " + this.indexState.isComputed() + "\n");
		b.append("====== tripleCore ======\n");
		b.append(this.tripleCore.toDebugString(InfLayerRead.Both)).append("\n");
		return b.toString();
	}

	@Override
	public synchronized String toString() {
		return toDebugString();
	}

	@Override
	public synchronized void clear() {
		// Only the inferred layer is wiped; base triples stay, and the dirty mark forces
		// reinference on the next read.
		this.dirtyTripleSet.clear();
		this.tripleCore.clear(InfLayerWrite.Infd);
		this.indexState.markAsDirty();
	}

	/** Storage for low level inferences, or all of them if they are very many */
	private TripleSetWithDirtyFlag<XId, XId, XId> dirtyTripleSet = null;

	private final TwoLayer_TripleCore<XId> tripleCore;

	/**
	 * Rule engine to be used to infer missing {@link ITriple}s on request. Start
	 * inference by invoking
	 * {@link #ensureIsComputed(IndexManager.IIndexProgress)}.
	 * 
	 * At first we provide just a small set of axioms: support for CDS.
	 * 
	 * It accesses both the base- and the inferred layer.
	 * 
	 */
	private transient RuleEngine<XId, XId, XId> ruleEngine;

	/** Forwards additions and removals of base triples to this model. */
	private IRemovableTripleSink<XId, XId, XId> tripleEventListener;

	/** State of this index as registered at the {@link IndexManager}. */
	private final IndexState indexState;

	/** Lock while repopulating the inference layer of {@link #tripleCore}. */
	private final Object INF_LOCK = new Object();

	private final XId id;

	/**
	 * Full rebuild: clears the inferred layer, reruns all rules over the base, then marks the
	 * index and the buffer computed.
	 */
	private void recomputeInfLayer() {
		log.info("Running reCompute");

		NanoClock clock = new NanoClock();
		clock.start();

		/*
		 * Allow for only one thread to run this code; others will block here.
		 */
		synchronized (this.INF_LOCK) {

			this.tripleCore.clear(InfLayerWrite.Infd);

			// The buffer is marked computed before inference, so isComputed already holds while
			// rules run and incremental adds are not blocked by it.
			this.dirtyTripleSet.clear();
			this.dirtyTripleSet.markAsComputed();

			clock.stopAndStart("clear");

			/* Let the RuleEngine do its magic: */
			ITripleIndex<XId, XId, XId> infdView = getReadBothWriteInfdTripleIndex();
			this.ruleEngine.inferAll(infdView, infdView);

			clock.stopAndStart("infer-rules");

			// The index is marked computed only after inferAll returns; if inference throws, it
			// stays dirty and the next read retries.
			this.indexState.markAsComputed();

			if (this.dirtyTripleSet != null) {
				this.dirtyTripleSet.clear();
				this.dirtyTripleSet.markAsComputed();
			}

		}

		log.info("Done reCompute. Stats = " + clock.getStats());
	}

	/**
	 * Check whether we need to call {@link #ensureInferenceIsComputed()} to
	 * rebuild the inference layer.
	 * 
	 * @return s.a.
	 */
	@Override
	public boolean isComputed() {
		// Both the managed index state and the low-level buffer must agree; a null buffer counts
		// as fully inferred.
		return this.indexState.isComputed()
				&& (this.dirtyTripleSet == null || this.dirtyTripleSet.isAllInferred());
	}

	/**
	 * Call this method after (a series of) changes to the base model. The call
	 * will wait if a rebuild is in progress in another thread and once it
	 * proceeds it will block writes access until the rebuild is complete.
	 * 
	 * @return true if indexes were rebuilt - false otherwise (no changes were
	 *         needed).
	 */
	@Override
	public synchronized boolean ensureInferenceIsComputed() {

		// Synchronized on this, so a concurrent caller waits and then sees the finished state and
		// returns false.
		if (isComputed())
			return false;

		recomputeInfLayer();
		assert isComputed();

		return true;
	}

	@Override
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {

		// Progress reporting is optional; passing null skips it, as all internal reads do.
		if (indexProgress != null)
			indexProgress.reportStart(this.indexState);

		boolean changes = ensureInferenceIsComputed();

		if (indexProgress != null)
			indexProgress.reportDone(this.indexState);

		return changes;
	}

}
