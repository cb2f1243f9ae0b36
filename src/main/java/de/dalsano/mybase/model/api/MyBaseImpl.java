package de.dalsano.mybase.model.api;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;

import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.xydra.ItemSetXy;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.mybase.model.inference.impl.xy.InfModelXy;
import de.dalsano.mybase.model.itemset.ContentResolverAdapter;
import de.dalsano.mybase.model.itemset.TripleStats;
import de.dalsano.mybase.model.names.NameIndex;
import de.dalsano.mybase.model.search.ItemContentIndex;
import de.dalsano.mybase.model.search.PropertyContentIndex;
import de.dalsano.mybase.model.search.SearchEngine;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.TextIndex;
import de.dalsano.triplerules.IRuleEngine;

import org.xydra.annotations.IgnoreMemoryConsumption;
import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.conf.IConfig;
import org.xydra.core.model.XModel;
import org.xydra.env.Env;
import org.xydra.index.ITripleIndex;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * aka 'myBaseModel'
 */
public class MyBaseImpl implements IMyBase {

	/**
	 * Reuses the EventBus already registered in the configuration, otherwise creates one and
	 * registers it, so later lookups share one bus.
	 */
	public static IMyBase createForTest(IoProgressReporter iop) {
		IConfig conf = Env.get().conf();

		EventBus eventBus = conf.tryToResolve(EventBus.class);
		if(eventBus == null) {
			eventBus = createEventBus();
			conf.setInstance(EventBus.class, eventBus);
		}
		iop.getClock().stopAndStart("mybase-eventbus");

		// Defaults are set only when absent, so values configured by a test take precedence.
		if(conf.tryToGet("mybase-repoId") == null) {
			conf.set("mybase-repoId", Base.toId("test-repo"));
		}
		if(conf.tryToGet(ConfParamsItemSet.MAIN_MODEL_ID) == null) {
			conf.set(ConfParamsItemSet.MAIN_MODEL_ID, Base.toId("test-model"));
		}

		IMyBase myBase = new MyBaseImpl(eventBus, iop);
		iop.getClock().stopAndStart("mybase-itemset-wrap");

		/*
		 * Note: No cancellation here, startup cannot be interrupted so this
		 * does *not* leave partially started objects around.
		 */
		myBase.indexManager().setUpdating(true);
		// Indexes must be switched to updating before recomputing, so changes made during the
		// computation are tracked.
		iop.getClock().stopAndStart("mybase-startIndexes");
		myBase.indexManager().reCompute(iop);
		iop.getClock().stopAndStart("mybase-computeIndexes");
		// Timing labels name the step just finished, since each stopAndStart call ends the
		// previous interval.
		iop.reportStats();
		return myBase;
	}

	private static final Logger log = LoggerFactory.getLogger(MyBaseImpl.class);

	private final transient ContentResolverAdapter contentResolver;
	private final transient EventBus eventBus;
	private final transient IndexManager indexManagerMyBase;
	private final transient InfModelXy infModel;

	private final IItemSet itemSet;

	@IgnoreMemoryConsumption
	private transient NameIndex nameIndex;
	private transient SearchEngine searchEngine;
	private transient SesameWrapper sesameWrapper;
	private transient TripleStatsAdapter tripleStatsAdapter;

	private final ItemContentIndex itemContentIndex;
	private final PropertyContentIndex propertyContentIndex;

	/**
	 * Order matters: the inference model must exist before the item set because the item set is
	 * built on its base triple index, and the index manager gets the item set only after it
	 * exists.
	 */
	public MyBaseImpl(EventBus eventBus, IoProgressReporter iop) {
		this.eventBus = eventBus;
		iop.getClock().stopAndStart("mybase-create");

		this.indexManagerMyBase = IndexManager.createWithoutItemSet("MyBaseImpl-external");
		this.infModel = InfModelXy.create(this.indexManagerMyBase);
		ITripleIndex<XId, XId, XId> baseTripleIndex = this.infModel.getBaseTripleIndex();
		this.itemSet = new ItemSetXy(eventBus, baseTripleIndex);
		this.indexManagerMyBase.setItemSet(this.itemSet);
		/*
		 * This is part of internal life-cycle management which is started first
		 * so we can treat indexes started later similar like external listeners
		 * regarding IndexManager. But now we start/manage them explicitly:
		 */
		this.indexManagerMyBase.getIndexState(this.infModel).assertIs_computed_updating(null, false);

		// Indexes below register with the index manager in their constructors and are then managed
		// explicitly.
		this.contentResolver = new ContentResolverAdapter(this.itemSet);
		ITripleStats tripleStatsState = new TripleStats();
		this.tripleStatsAdapter = new TripleStatsAdapter(this.indexManagerMyBase, tripleStatsState);

		// The search engine and trip statistics index share one statistics state object.
		this.searchEngine = new SearchEngine(contentResolver(), tripleStatsState, itemSet());
		// The name index and the item-content index share the same "itemContent" bucket.
		TextIndex<XId> itemContentTextIndex = this.searchEngine.getOrCreateBucket(SearchEngine.BUCKET_ITEMCONTENT);
		this.nameIndex = new NameIndex(this.indexManagerMyBase, itemContentTextIndex);
		this.itemContentIndex = new ItemContentIndex(this.indexManagerMyBase, itemContentTextIndex, this.eventBus);

		// The bucket is looked up rather than created, so it must already exist in the search
		// engine.
		PropertyContentIndex propertyContentIndex = new PropertyContentIndex(this.indexManagerMyBase,
		        this.searchEngine.getTextIndexBucket(SearchEngine.BUCKET_PROPERTYCONTENT), this.eventBus);
		this.propertyContentIndex = propertyContentIndex;

		this.sesameWrapper = SesameWrapper.create(eventBus, this.indexManagerMyBase);

		iop.getClock().stopAndStart("mybase-create-done");
	}

	@Override
	public void addBuiltInsToItemSet(IoProgressReporter iop) {
		log.info("Adding built-in CDS items");
		ItemSets.addBuiltinItems(itemSet());
		iop.getClock().stopAndStart("built-in-items-and-relations");

		/*
		 * This has to happen *after* the base triple index exists
		 */
		log.info("Adding built-in CDS axioms");
		// Axioms may reference the built-in items, so they are added second.
		ItemSets.addCdsAxioms(itemSet());
		iop.getClock().stopAndStart("infmodel-builtin-axioms");
	}

	public static EventBus createEventBus() {
		return new SimpleEventBus();
	}

	@Override
	public ItemContentIndex itemContentIndex() {
		return this.itemContentIndex;
	}

	@Override
	public PropertyContentIndex propertyContentIndex() {
		return this.propertyContentIndex;
	}

	/**
	 * Don't do clear() with synchronization, or you'll get into a deadlock.
	 */
	@Override
	public void clear() {
		// TODO first stop all listeners during clear
		this.indexManagerMyBase.clearAndMarkAsComputed();
		this.itemSet.clear();
	}

	@Override
	public synchronized IContentResolver<XId> contentResolver() {
		return this.contentResolver;
	}

	@Override
	public EventBus eventBus() {
		return this.eventBus;
	}

	public SesameWrapper getSesameWrapper() {
		return this.sesameWrapper;
	}

	/**
	 * @return the 'inner' Xydra model for storage
	 */
	@Override
	public XModel getXModel() {
		return this.itemSet.getXModel();
	}

	@Override
	public IInfModel infModel() {
		return this.infModel;
	}

	@Override
	public IItemSet itemSet() {
		return this.itemSet;
	}

	/**
	 * The name-index is for mapping between instance-IDs and human names.
	 *
	 * An *instance-ID* is a system-wide, globally unique ID for an instance in
	 * the database. IDs in Xydra are derived from UUIDs. Instance-IDs thus need
	 * not appear anywhere in user dialogs. Command-line interaction should be
	 * confined to developer tools.
	 *
	 * An *instance-Name* is a system-wide, unique index name given by a user to
	 * an item. Instance-names should not be encoded in a way that results in a
	 * very long name. Theoretically, UIs must be able to show names as
	 * hyperlinks (in browsers, URL length is limited to 2048 chars on most).
	 * But UIs may also refer to instances by their instance-IDs or by other
	 * means.
	 *
	 * An *instance-label* is a human-readable, shortened representation of an
	 * item... something like a foreign language name. Unlike instance-IDs,
	 * instance-labels *can* appear in UIs and are also guaranteed to be
	 * syntactically safe for the usual processing pipelines involved. For
	 * instance, an XML or Turtle RDF file with labels present should also work
	 * reasonably well when tab-completion and autocompletion are applied by a
	 * UI.
	 *
	 * Issues with names and labels: since names have to be globally unique,
	 * they have to be handled by the model and so this service is part of the
	 * CDS model. Maybe also labels should be modeled as properties.
	 *
	 */
	@Override
	public NameIndex nameIndex() {
		return this.nameIndex;
	}

	@Override
	public IRuleEngine<XId, XId, XId> ruleEngine() {
		return this.infModel.getRuleEngine();
	}

	@Override
	public SearchEngine searchEngine() {
		return this.searchEngine;
	}

	@Override
	public ITripleIndex<XId, XId, XId> tripleIndex() {
		return this.itemSet.getTripleIndex();
	}

	@Override
	public ITripleStats tripleStats() {
		return this.tripleStatsAdapter;
	}

	@Override
	public IndexManager indexManager() {
		return this.indexManagerMyBase;
	}

}
