/*
 * Implements an item set whose items, statements and properties live in a Xydra model reached
 * through a wrapper, and almost every read and write is delegated to that wrapper. Next to it, an
 * internal index manager owns a statement index, a property index and a managed triple index built
 * over a triple index the caller supplies. The constructor sets up the wrapper and its model
 * first, hands itself to the wrapper, then builds the indexes and puts them in the computed and
 * updating state that the query methods check. Statement queries match triples in the triple index
 * and map each triple back to its statements, while property queries go through the property
 * index. Static helpers turn a model into XML and back.
 */
package de.dalsano.itemset.impl.xydra;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.fact.CEntity;
import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSet_PropertyIndex;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.ItemSet_StatementIndex;
import de.dalsano.itemset.impl.ManagedTripleIndex;
import de.dalsano.itemset.index.IDepend;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.minio.MiniReader;
import org.xydra.base.minio.MiniWriter;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.core.model.XModel;
import org.xydra.core.serialize.SerializedModel;
import org.xydra.core.serialize.XydraElement;
import org.xydra.core.serialize.xml.XmlOut;
import org.xydra.core.serialize.xml.XmlParser;
import org.xydra.index.ITripleIndex;
import org.xydra.index.impl.FastSerializableTripleIndex;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * An {@link IItemSet} that stores its data in a Xydra {@link XModel}, accessed
 * through a {@link XydraWrapper}. Statements and properties are additionally
 * kept in internal indexes.
 */
public class ItemSetXy implements IItemSet, IDepend {

	private static final Logger log = LoggerFactory.getLogger(ItemSetXy.class);

	/**
	 * Create an {@link IItemSet} with direct read/write access to an Xydra
	 * {@link XModel}.
	 */
	public static ItemSetXy createWithoutInference(EventBus eventBus) {
		// A fresh triple index is passed as the shared one, so an item set made here shares its
		// triples with no other item set.
		return new ItemSetXy(eventBus, new FastSerializableTripleIndex<>());
	}

	/** De-serialize from a MiniReader */
	public static XModel readFromXmlMiniReader(MiniReader miniReader) {

		// Parsing gives an element tree, which is then turned into a model.
		XmlParser parser = new XmlParser();
		XydraElement xe = parser.parse(miniReader);

		// The model is rebuilt on behalf of the local actor configured in ConfParamsItemSet.
		XId actorId = ConfParamsItemSet._ACTOR_LOCALHOST;
		String passwordHash = "localhost";
		XModel xmodel = SerializedModel.toModel(actorId, "localhost", xe);
		return xmodel;
	}

	/**
	 * Writes the whole model as whitespace-formatted XML and then closes the writer, so the caller
	 * cannot write anything more to it afterwards.
	 */
	public static void writeToXmlMiniWriter(final XModel xmodel, MiniWriter miniWriter) {

		XmlOut xmlOut = new XmlOut(miniWriter);
		xmlOut.enableWhitespace(true, true);
		SerializedModel.serialize(xmodel, xmlOut);
		// Flushing before closing makes sure buffered XML reaches the target.
		miniWriter.flush();
		miniWriter.close();
	}

	/** changeData for this item set */
	private final IChangeData changeData;

	/** manages the state of the internal indexes */
	private final IndexManager internalIndexManager;

	/** index of properties used by {@link #internalIndexManager} */
	private final ItemSet_PropertyIndex internalPropertyIndex;

	/** index of statements used by {@link #internalIndexManager} */
	private final ItemSet_StatementIndex internalStatementIndex;

	/** public triple index, managed by {@link #internalIndexManager} */
	private final ManagedTripleIndex managedTripleIndex;

	/** wrapper around the Xydra model */
	protected XydraWrapper xydraWrapper;

	/**
	 * @post {@link #isEmpty()}
	 */
	public ItemSetXy(EventBus eventBus, ITripleIndex<XId, XId, XId> sharedTripleIndex) {
		// getId() below delegates to the wrapper, so the wrapper and its model have to exist
		// before the indexes that take getId() are built.
		XydraWrapper xydraWrapper = new XydraWrapper(eventBus);
		XModel model = xydraWrapper.createXModel();
		xydraWrapper.setModel(model);
		this.xydraWrapper = xydraWrapper;
		// Gives the wrapper a back-reference to this item set.
		this.xydraWrapper.setItemSet(this);
		// The item set's own change data records the system author and the current time as its
		// creation date.
		this.changeData = ChangeDatas.createWithCreationDate_Now(ItemSets.AUTHOR_SYSTEM,
				"ItemSetXy");

		// initialize indexes

		this.internalIndexManager = new IndexManager("ItemSetXy-internal", this);
		// The triple index handed out by getTripleIndex wraps the caller's index and is tied to
		// the internal index manager.
		this.managedTripleIndex = new ManagedTripleIndex(sharedTripleIndex, this.internalIndexManager);

		this.internalStatementIndex = new ItemSet_StatementIndex(getId(), this.internalIndexManager);

		this.internalPropertyIndex = new ItemSet_PropertyIndex(getId(), this.internalIndexManager);

		// since we are an empty model we can simply clear the indexes
		this.internalIndexManager.clearAndMarkAsComputed();
		// Puts the indexes into the updating state; getStatementsFor, getTripleIndex and the
		// property queries check for computed and updating.
		this.internalIndexManager.setUpdating(true);

		// Only checked when assertions are enabled.
		assert isEmpty();
	}

	@Override
	public void addItem(IItem cItem) {
		// A creation date of 0 counts as unset, so such an item gets the current time in millis as
		// its creation date attribute before the wrapper stores it.
		if (cItem.getChangeData().getCreationDateUTC() == 0) {
			// auto-set creation date
			cItem.setAttribute(VocabularyCModel.ATTRIBUTE_CREATION_DATE, XV.toValue(TimeProvider
					.getCurrentTimeInMillis()));
		}
		this.xydraWrapper.addItem(cItem);
	}

	@Override
	public void addProperty(IProperty prop) {
		// These checks run only with assertions enabled; without them, a property missing its
		// source, key or value still goes to the wrapper.
		assert prop.getSourceEntityId() != null;
		assert prop.getPropertyKey() != null;
		assert prop.getWritableContent().getContentValue() != null;
		this.xydraWrapper.addProperty(prop);
	}

	@Override
	public void addStatement(IStatement stmt) {
		assert stmt.getTriple() != null;
		assert stmt.getTriple().s() != null;
		assert stmt.getTriple().p() != null;
		assert stmt.getTriple().o() != null;
		this.xydraWrapper.addStatement(stmt);
	}

	@Override
	public Iterator<XId> attributes() {
		return this.xydraWrapper.attributes();
	}

	@Override
	public void clear() {
		// The model and its change log are cleared first, then each of the three indexes.
		this.xydraWrapper.clearXModelAndChangeLog();
		// clear indexes, the triple index too, so no triple of the old model stays
		this.internalStatementIndex.clear();
		this.internalPropertyIndex.clear();
		this.managedTripleIndex.clear();
	}

	@Override
	public IProperty createAndAddProperty(XId propertyId, XId sourceEntityId, XId propertyKey,
			String contentString, String contentTypeString, IChangeData changeData) throws IllegalArgumentException {
		IProperty prop = xydraWrapper.createAndAddProperty(propertyId, sourceEntityId, propertyKey,
				contentString, contentTypeString, changeData);
		return prop;
	}

	@Override
	public IProperty createAndAddProperty(XId propertyId, XId sourceEntityId, XId propertyKey,
			XValue propertyValue, IChangeData changeData) throws IllegalArgumentException {
		IProperty prop = xydraWrapper.createAndAddProperty(propertyId, sourceEntityId, propertyKey,
				propertyValue, changeData);
		return prop;
	}

	@Override
	public IStatement createAndAddStatement(XId statementId, XId s, XId p, XId o, IChangeData changeData)
			throws IllegalArgumentException {
		return xydraWrapper.createAndAddStatement(statementId, s, p, o, changeData);
	}

	@Override
	public XModel createXModel() {
		return xydraWrapper.createXModel();
	}

	@Override
	public boolean deleteItem(XId itemId, IChangeData changeData) {
		return xydraWrapper.deleteItem(itemId, changeData);
	}

	@Override
	public boolean deleteProperty(XId propertyId, IChangeData changeData) {
		return xydraWrapper.deleteProperty(propertyId, changeData);
	}

	@Override
	public boolean deleteStatement(XId statementId, IChangeData changeData) {
		return xydraWrapper.deleteStatement(statementId, changeData);
	}

	@Override
	public String dump() {
		// The readable dump goes to the log at info level, not into the returned string.
		log.info(toString());
		return "";
	}

	@Override
	public CFactory factory() {
		return xydraWrapper.factory();
	}

	@Override
	public XValue getAttribute(XId attributeId) {
		return this.xydraWrapper.getAttribute(attributeId);
	}

	@Override
	public IChangeData getChangeData() {
		return this.changeData;
	}

	@Override
	public CFactSource getContextModel() {
		// Always returns null, so callers have to handle a missing context model.
		return null;
	}

	@Override
	public Collection<?> getDependencies() {
		// Lists the property index and the statement index as what this item set depends on; the
		// managed triple index is not listed.
		return Arrays.asList(new IItemSetManagedIndex[] { this.internalPropertyIndex,
				this.internalStatementIndex });
	}

	@Override
	public Iterator<CEntity> getEntities() {
		// Entities are all symbols followed by all triples, joined lazily into one iterator
		// without copying.
		Iterator<CEntity> symbolIt = Iterators.typeCast(getSymbols());
		Iterator<CEntity> tripleIt = Iterators.typeCast(getTriples());
		return Iterators.concat(symbolIt, tripleIt);
	}

	@Override
	public IEntity getEntityById(XId entityId) {
		return this.xydraWrapper.getEntityById(entityId);
	}

	@Override
	public EventBus getEventBus() {
		return this.xydraWrapper.getEventBus();
	}

	@Override
	public XId getId() {
		return this.xydraWrapper.getId();
	}

	@Override
	public ItemXy getItemById(XId itemId) {
		return this.xydraWrapper.getItemById(itemId);
	}

	@Override
	public ItemXy getOrCreateAndAddItem(XId itemId, IChangeData changeData) throws IllegalArgumentException {
		// An existing item is returned as it is, and the given change data is then not applied;
		// only a missing id leads to a new item.
		ItemXy item = this.xydraWrapper.getItemById(itemId);
		if (item != null) {
			return item;
		} else {
			return this.xydraWrapper.createAndAddItem(itemId, changeData);
		}
	}

	@Override
	public Set<IProperty> getPropertiesFor(XId s, XId p) {

		Iterator<IProperty> it;

		// A null subject or key acts as a wildcard, so the four null combinations pick the four
		// property queries; for example, s null and p set to a key gives every property with that
		// key, whatever its source.
		if (s == null) {
			if (p == null) {
				// all
				it = properties_all();
			} else {
				it = properties_Xp(p);
			}
		} else {
			if (p == null) {
				it = properties_sX(s);
			} else {
				it = properties_sp(s, p);
			}
		}

		// The matches are copied into a set, so later changes to the item set do not affect the
		// returned set.
		Set<IProperty> set = Iterators.toSet(it);
		return set;

	}

	@Override
	public PropertyXy getPropertyById(XId stmtId) {
		return this.xydraWrapper.getPropertyById(stmtId);
	}

	@Override
	public StatementXy getStatementById(XId stmtId) {
		return this.xydraWrapper.getStatementById(stmtId);
	}

	@Override
	public Set<IStatement> getStatementsFor(XId s, XId p, XId o) {

		// Checks that the statement index is computed and updating before the triple index is
		// queried.
		this.internalIndexManager.getIndexState(this.internalStatementIndex).assertIs_computed_updating(
				true, true);

		Set<IStatement> set = new HashSet<>();

		// find matching triples
		Iterator<ITriple<XId, XId, XId>> matchingTriples = getTripleIndex().getTriples(s, p, o);
		while (matchingTriples.hasNext()) {
			ITriple<XId, XId, XId> matchingTriple = matchingTriples.next();

			// find statements for each triple
			Iterator<IStatement> stmtIt = this.internalStatementIndex.getStatementsForTriple(matchingTriple);
			// Each matched triple is expected to have at least one statement in the statement
			// index.
			assert stmtIt.hasNext();
			// Several triples can lead to the same statement; the set keeps it once.
			Iterators.addAll(stmtIt, set);
		}

		return set;
	}

	public String getStats() {
		return "itemSetXy";
	}

	@Override
	public Iterator<CSymbol> getSymbols() {
		return this.xydraWrapper.getSymbols();
	}

	@Override
	public ITripleIndex<XId, XId, XId> getTripleIndex() {
		// Because this check sits inside an assert, it runs only when assertions are enabled.
		assert this.internalIndexManager.getIndexState(this.internalStatementIndex)
				.assertIs_computed_updating(true, true);

		return this.managedTripleIndex;
	}

	@Override
	public Iterator<CTriple> getTriples() {
		return this.xydraWrapper.getTriples();
	}

	@Override
	public XModel getXModel() {
		return this.xydraWrapper.getXModel();
	}

	@Override
	public boolean hasItemWithId(XId itemId) {
		return this.xydraWrapper.hasItemWithId(itemId);
	}

	@Override
	public void indexAsNewStatement(XId s, XId p, XId o, IChangeData changeData,
			Map<XId, XValue> attributes) {
		this.xydraWrapper.indexAsNewStatement(s, p, o, changeData, attributes);
	}

	/**
	 * Gives callers the internal index manager, so they can look at or change the state of the
	 * internal indexes.
	 */
	public IndexManager indexManager() {
		return this.internalIndexManager;
	}

	@Override
	public boolean isEmpty() {
		return this.xydraWrapper.isEmpty();
	}

	@Override
	public long itemCount() {
		return this.xydraWrapper.itemCount();
	}

	@Override
	public Iterator<IItem> items() {
		return this.xydraWrapper.items();
	}

	@Override
	public Iterator<XId> iterator() {
		return this.xydraWrapper.iterator();
	}

	@Override
	public Iterator<IProperty> properties() {
		return this.xydraWrapper.properties();
	}

	/** Get an iterator over all properties */
	private Iterator<IProperty> properties_all() {

		// Asks the manager to make the property index computed before checking its state and
		// reading from it; the three filtered variants below follow the same steps.
		this.internalIndexManager.getIndexState(this.internalPropertyIndex).ensureIsComputed(null);
		this.internalIndexManager.getIndexState(this.internalPropertyIndex).assertIs_computed_updating(
				true, true);

		return this.internalPropertyIndex.properties_all();

	}

	private Iterator<IProperty> properties_sp(XId s, XId p) {
		this.internalIndexManager.getIndexState(this.internalPropertyIndex).ensureIsComputed(null);
		this.internalIndexManager.getIndexState(this.internalPropertyIndex).assertIs_computed_updating(
				true, true);
		return this.internalPropertyIndex.properties_sp(s, p);
	}

	private Iterator<IProperty> properties_sX(XId s) {
		this.internalIndexManager.getIndexState(this.internalPropertyIndex).ensureIsComputed(null);
		this.internalIndexManager.getIndexState(this.internalPropertyIndex).assertIs_computed_updating(
				true, true);
		return this.internalPropertyIndex.properties_sX(s);
	}

	private Iterator<IProperty> properties_Xp(XId p) {
		this.internalIndexManager.getIndexState(this.internalPropertyIndex).ensureIsComputed(null);
		this.internalIndexManager.getIndexState(this.internalPropertyIndex).assertIs_computed_updating(
				true, true);
		return this.internalPropertyIndex.properties_Xp(p);
	}

	@Override
	public void readFromXml(MiniReader miniReader) {
		XModel xmodel = readFromXmlMiniReader(miniReader);
		// The parsed model replaces the wrapper's current model.
		this.xydraWrapper.setModel(xmodel);
	}

	@Override
	public void renameIds(Map<XId, XId> rename) {
		this.xydraWrapper.renameIds(rename);
	}

	@Override
	public boolean setAttribute(XId attributeId, XValue attributeValue) {
		return this.xydraWrapper.setAttribute(attributeId, attributeValue);
	}

	@Override
	public void setBaseTripleIndex(ITripleIndex<XId, XId, XId> baseTripleIndex) {
		// Only the base index under the managed triple index is swapped; getTripleIndex keeps
		// returning the same managed index object.
		this.managedTripleIndex.setTripleIndex(baseTripleIndex);
	}

	@Override
	public void setXModel(XModel model, boolean contentUpdateEvents, boolean statementEvents,
			boolean propertyEvents, boolean attributeEvents) {
		this.xydraWrapper.setModel(model);
		// Events are refired only if at least one kind is asked for; with all four flags false the
		// model is swapped silently.
		if (contentUpdateEvents || statementEvents || propertyEvents || attributeEvents) {
			this.xydraWrapper.refireEvents(contentUpdateEvents, statementEvents, propertyEvents,
					attributeEvents);
		}
	}

	@Override
	public int statementCount() {
		return this.xydraWrapper.statementCount();
	}

	@Override
	public Iterator<IStatement> statements() {
		return this.xydraWrapper.statements();
	}

	@Override
	public String toDebugString() {
		return this.xydraWrapper.toDebugString();
	}

	@Override
	public String toString() {
		// Lists items and then statements, one per line; properties and attributes are not
		// included.
		StringBuilder b = new StringBuilder();
		b.append("Items\n");
		Iterator<IItem> iit = items();
		while (iit.hasNext()) {
			IItem item = iit.next();
			b.append(item.toString()).append("\n");
		}
		b.append("Statements\n");
		Iterator<IStatement> sit = statements();
		while (sit.hasNext()) {
			IStatement stmt = sit.next();
			b.append(stmt.toString()).append("\n");
		}
		return b.toString();
	}

	@Override
	public void writeToXml(MiniWriter miniWriter) {
		// Because writeToXmlMiniWriter closes the writer, the writer cannot be used after this
		// call.
		writeToXmlMiniWriter(getXModel(), miniWriter);
	}

}
