package de.dalsano.itemset.impl.xydra;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.ContentTypes;
import de.dalsano.cmodel.content.IContentType;
import de.dalsano.cmodel.content.XydraContentType;
import de.dalsano.cmodel.content.impl.BrecNativeXydraValue;
import de.dalsano.cmodel.content.impl.MemoryBrec;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasAttributes;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.fact.impl.AttributeContentUtils;
import de.dalsano.cmodel.fact.impl.xydra.XyFactory;
import de.dalsano.cmodel.util.XydraUtils;
import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSetSource;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.texthtml.text.TextTool;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xydra.annotations.IgnoreMemoryConsumption;
import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.change.ChangeType;
import org.xydra.base.change.XCommandUtils;
import org.xydra.base.change.XFieldEvent;
import org.xydra.base.change.XTransaction;
import org.xydra.base.change.XTransactionEvent;
import org.xydra.base.id.XidCodec;
import org.xydra.base.rmof.XReadableField;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.rmof.impl.memory.SimpleObject;
import org.xydra.base.util.DumpUtilsBase;
import org.xydra.base.value.ValueType;
import org.xydra.base.value.XBinaryValue;
import org.xydra.base.value.XIdSetValue;
import org.xydra.base.value.XSetDiffable;
import org.xydra.base.value.XStringValue;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.base.value.impl.memory.MemorySetValue;
import org.xydra.conf.IConfig;
import org.xydra.core.XX;
import org.xydra.core.change.XFieldEventListener;
import org.xydra.core.change.XTransactionEventListener;
import org.xydra.core.model.XChangeLog;
import org.xydra.core.model.XModel;
import org.xydra.core.model.XObject;
import org.xydra.core.model.XRepository;
import org.xydra.core.model.delta.AtomicChangeType;
import org.xydra.core.model.delta.ChangeSummaryType;
import org.xydra.core.model.delta.OldValues;
import org.xydra.core.model.delta.Summarizer;
import org.xydra.core.model.delta.SummaryField;
import org.xydra.core.model.delta.SummaryModel;
import org.xydra.core.model.delta.SummaryObject;
import org.xydra.core.model.impl.memory.sync.ISyncLog;
import org.xydra.env.Env;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * A wrapper for XModels to provide convenient access and listeners for an
 * item set.
 */
public class XydraWrapper implements IHasAttributes, IItemSetSource {

	private static final IFilter<XObject> FILTER_IS_ITEM = new IFilter<XObject>() {
		
		@Override
		public boolean matches(XObject xo) {
			return getType(xo) == VocabularyCModel.Type.Item;
		}
	};
	private static final IFilter<XObject> FILTER_IS_PROPERTY = new IFilter<XObject>() {
		@Override
		public boolean matches(XObject xo) {
			return getType(xo) == VocabularyCModel.Type.Property;
		}
	};
	private static final IFilter<XObject> FILTER_IS_STATEMENT = new IFilter<XObject>() {
		@Override
		public boolean matches(XObject xo) {
			return getType(xo) == VocabularyCModel.Type.Statement;
		}
	};
	
	/**
	 * Ids whose decoded form starts with this prefix are internal bookkeeping objects and are
	 * hidden from iterator(), items(), properties(), statements() and entityCount().
	 */
	private static final String INTERNAL_ID_PREFIX = "_";
	
	private static final IFilter<XId> HIDE_INTERNAL_IDS = new IFilter<XId>() {
		@Override
		public boolean matches(XId entry) {
			// Decoding first matters because the stored XId string is encoded; the prefix check
			// must run on the decoded form.
			String decodedId = XidCodec.decode(entry.toString());
			return (!decodedId.startsWith(INTERNAL_ID_PREFIX));
		}
	};
	
	private static final Logger log = LoggerFactory
			.getLogger(XydraWrapper.class);

	/**
	 * The meta object holds attributes of the whole item set; its id uses the internal prefix so
	 * it never shows up as an entity.
	 */
	private static final XId META_OBJECT_ID = XX.toId(INTERNAL_ID_PREFIX + "meta");

	/**
	 * Treats a null value as an empty set: null to {a,b} yields added={a,b}; {a,b} to null yields
	 * removed={a,b}; null to null yields an empty diff. Non-null values must be XIdSetValue or the
	 * cast throws.
	 */
	protected static XSetDiffable.XSetDiff<XId> computeDiff(XValue a, XValue b) {
		if (a == null) {
			if (b == null) {
				return new MemorySetValue.SetDiff<XId>();
			} else {
				MemorySetValue.SetDiff<XId> diff = new MemorySetValue.SetDiff<XId>();
				XIdSetValue bSet = (XIdSetValue) b;
				diff.added.addAll(bSet.toSet());
				return diff;
			}
		} else {
			XIdSetValue aSet = (XIdSetValue) a;
			if (b == null) {
				MemorySetValue.SetDiff<XId> diff = new MemorySetValue.SetDiff<XId>();
				diff.removed.addAll(aSet.toSet());
				return diff;
			} else {
				XIdSetValue bSet = (XIdSetValue) b;
				return aSet.computeDiff(bSet);
			}
		}
	}

	/**
	 * Requires the object to carry a string type field whose contents equal a Type constant name;
	 * otherwise valueOf throws IllegalArgumentException or the cast fails.
	 */
	public static VocabularyCModel.Type getType(XReadableObject xo) {
		assert xo != null;
		XValue typeValue = getTypeValue(xo);
		assert typeValue != null;
		String type = ((XStringValue) typeValue).contents();
		assert type != null;
		return VocabularyCModel.Type
				.valueOf(type);
	}

	public static XValue getTypeValue(XReadableObject xo) {

		assert xo != null;
		XReadableField xf = xo.getField(VocabularyCModel.ATTRIBUTE_TYPE);
		assert xf != null : "field '" + xo.getAddress() + "."
				+ VocabularyCModel.ATTRIBUTE_TYPE + "' is not there";
		XValue typeValue = xf.getValue();
		assert typeValue != null : "no type value in "
				+ DumpUtilsBase.toStringBuffer(xo);
		return typeValue;
	}

	private HashSet<String> allowedContentTypes = null;

	/** the event bus to send events */
	@IgnoreMemoryConsumption
	private EventBus eventBus;

	private XyFactory factory;

	private ItemSetXy itemSet;

	/** modell für modellinterne daten */
	private XModel xmodel;

	/** Create transient listener */
	private final transient XFieldEventListener xmodel_field2itemmodel = new XFieldEventListener() {
		@Override
		public void onChangeEvent(XFieldEvent fieldEvent) {
			// This branch is empty, so field events fire attribute updates whether or not they are
			// part of a transaction; the transaction listener fires its own summary events on top.
			if (fieldEvent.inTransaction()) {
			}
			XydraWrapper.this.onFieldEvent(fieldEvent);
		}
	};

	/** Create transient listener */
	private final transient XTransactionEventListener xmodel_txn2itemmodel = new XTransactionEventListener() {

		@Override
		public void onChangeEvent(XTransactionEvent txnEvent) {
			// Every transaction is summarized against the change log and re-fired as content,
			// statement and property events on the event bus.
			refireXEventAsMyBaseEvents(getXModel(), itemSet, getXModel()
					.getChangeLog(), txnEvent, getEventBus());
		}
	};

	public XydraWrapper(EventBus eventBus) {
		this.eventBus = eventBus;

		this.factory = createFactory();

		// The four transformers are bound to this wrapper's own item set.
		TRANSFORMER_ID2ITEM = new ITransformer<XId, IItem>() {
			@Override
			public IItem transform(XId id) {
				IItem item = XydraWrapper.this.itemSet.getItemById(id);
				assert item != null : "no item for id " + id;
				return item;
			}
		};
		TRANSFORMER_XO2ITEM = new ITransformer<XObject, IItem>() {
			@Override
			public IItem transform(XObject xo) {
				ItemXy item = ItemXy.wrap(XydraWrapper.this.itemSet, xo);
				assert item != null;
				return item;
			}
		};
		TRANSFORMER_XO2STATEMENT = new ITransformer<XObject, IStatement>() {
			@Override
			public IStatement transform(XObject in) {
				return StatementXy.wrap(XydraWrapper.this.itemSet, in);
			}
		};
		TRANSFORMER_XO2PROPERTY = new ITransformer<XObject, IProperty>() {
			@Override
			public IProperty transform(XObject in) {
				return PropertyXy.wrap(XydraWrapper.this.itemSet, in);
			}
		};
	}

	/**
	 * The item is built on a detached wrapper object and only written to the model by
	 * executeTransaction, so a duplicate id is rejected before anything reaches the model.
	 */
	public void addItem(IItem sourceItem) throws IllegalArgumentException {
		assert this.xmodel != null;
		assert this.itemSet != null;
		assert sourceItem != null;

		XId sourceEntityId = sourceItem.getId();
		ItemXy targetItem = getItemById(sourceEntityId);
		if (targetItem != null) {
			throw new IllegalArgumentException("item with id '"
					+ sourceEntityId + "' exists already");
		}
		WrapObject wo = createAndAddObject(sourceEntityId);
		targetItem = ItemXy.create(this.itemSet, wo);
		Items.copyAttributes(sourceItem, targetItem);
		// Copied attributes must include a creation or last-modified date, or the assertion fails.
		assert targetItem.getChangeData().getCreationDateUTC() != 0
				|| targetItem.getChangeData().getLastModifiedUTC() != 0;
		executeTransaction(wo);

	}

	public void addProperty(IProperty sourceProperty)
			throws IllegalArgumentException {
		assert this.xmodel != null;
		assert this.itemSet != null;
		XId sourcePropertyId = sourceProperty.getId();
		PropertyXy targetProperty = getPropertyById(sourcePropertyId);
		if (targetProperty != null) {
			throw new IllegalArgumentException("property with id '"
					+ sourcePropertyId + "' exists already");
		}
		// A property must already carry a content value before it is copied.
		assert sourceProperty.getWritableContent().getContentValue() != null;
		WrapObject wo = createAndAddObject(sourcePropertyId);
		targetProperty = PropertyXy.create(this.itemSet, wo);
		Items.copyAttributes(sourceProperty, targetProperty);
		assert targetProperty.getChangeData().getCreationDateUTC() != 0
				|| targetProperty.getChangeData().getLastModifiedUTC() != 0;
		executeTransaction(wo);
	}

	public void addStatement(IStatement sourceStatement)
			throws IllegalArgumentException {
		assert this.xmodel != null;
		assert this.itemSet != null;
		XId sourceStmtId = sourceStatement.getId();
		StatementXy targetStmt = getStatementById(sourceStmtId);
		if (targetStmt != null) {
			throw new IllegalArgumentException("stmt with id '" + sourceStmtId
					+ "' exists already");
		}
		WrapObject wo = createAndAddObject(sourceStmtId);
		targetStmt = StatementXy.create(this.itemSet, wo);
		Items.copyAttributes(sourceStatement, targetStmt);
		assert targetStmt.getChangeData().getCreationDateUTC() != 0
				|| targetStmt.getChangeData().getLastModifiedUTC() != 0;
		executeTransaction(wo);

	}

	/**
	 * @return Iterator over the attribute ids stored in the meta object
	 */
	@Override
	public Iterator<XId> attributes() {
		return getOrCreateMetaObject().iterator();
	}

	private void connectEventListeners(XModel xmodel) {
		xmodel.addListenerForFieldEvents(this.xmodel_field2itemmodel);
		xmodel.addListenerForTransactionEvents(this.xmodel_txn2itemmodel);
	}

	/**
	 * Returns a fresh wrapper read back from the model after the transaction, not the one built on
	 * the detached object.
	 */
	public ItemXy createAndAddItem(XId itemId, IChangeData changeData)
			throws IllegalArgumentException {

		assert changeData.getCreationDateUTC() != 0
				|| changeData.getLastModifiedUTC() != 0;
		ItemXy item = getItemById(itemId);
		if (item != null) {
			throw new IllegalArgumentException("item with id '" + itemId
					+ "' exists already");
		}
		WrapObject wo = createAndAddObject(itemId);
		item = ItemXy.create(this.itemSet, wo);

		item.setEntityMetaData(changeData);

		executeTransaction(wo);
		item = getItemById(itemId);

		return item;
	}

	/**
	 * NOTE: ensure you call {@link #executeTransaction(IHasTransaction)} later,
	 * so this {@link WrapObject} is added to the model!
	 * 
	 * @param objectId
	 * @return a new, empty {@link WrapObject} instance that is not (!) part
	 *         (yet) of the given model
	 */
	private WrapObject createAndAddObject(XId objectId) {
		// Each call builds a new WrapModel around the model, so objects created here are staged
		// separately and only become part of the model when their own transaction runs.
		WrapModel wrapModel = new WrapModel(this.xmodel);
		WrapObject o = wrapModel.createObject(objectId);
		return o;
	}

	public IProperty createAndAddProperty(XId propertyId, XId sourceEntityId,
			XId propertyKey, XValue propertyValue, IChangeData changeData)
			throws IllegalArgumentException {

		String contentTypeString = XydraContentType
				.toXydraTypeUri(propertyValue.getType());

		return createAndAddProperty(propertyId, sourceEntityId, propertyKey,
				propertyValue, contentTypeString, changeData);
	}

	public IProperty createAndAddProperty(XId propertyId, XId sourceEntityId,
			XId propertyKey, String contentString, String contentTypeString,
			IChangeData changeData) {
		XValue value = XV.toValue(contentString);
		return createAndAddProperty(propertyId, sourceEntityId, propertyKey,
				value, contentTypeString, changeData);
	}

	private IProperty createAndAddProperty(XId propertyId, XId sourceEntityId,
			XId propertyKey, XValue value, String contentTypeString,
			IChangeData changeData) {

		assert propertyId != null;
		assert sourceEntityId != null;
		assert propertyKey != null;
		assert changeData != null;

		// check if maybe a property already exists with the same ID

		PropertyXy prop = getPropertyById(propertyId);
		if (prop != null) {
			throw new IllegalArgumentException("property-statement with id '"
					+ propertyId + "' exists already");
		}

		// create a new property with the given info
		WrapObject wo = createAndAddObject(propertyId);
		prop = PropertyXy.create(this.itemSet, wo);
		// set basics via prop
		prop.setEntityMetaData(changeData);
		prop.setSourceEntityId(sourceEntityId);
		prop.setPropertyKey(propertyKey);
		// set content
		AttributeContentUtils.setContent(wo, value, contentTypeString,
				ChangeDatas.getLastCreationOrModifiedDate(changeData));

		executeTransaction(wo);

		// Reads the property back from the model so the result wraps the committed object rather
		// than the staged one.
		prop = getPropertyById(propertyId);

		return prop;
	}

	/**
	 * @param statementId
	 * @param s
	 * @param p
	 * @param o
	 * @return the created statement
	 * @throws IllegalArgumentException if a statement with the same id and a
	 *             different SPO exists already
	 */
	public IStatement createAndAddStatement(XId statementId, XId s, XId p,
			XId o, IChangeData changeData) throws IllegalArgumentException {

		assert statementId != null;
		assert s != null;
		assert p != null;
		assert o != null;
		assert changeData != null;

		/*
		 * Check if a statement with the same id and a different SPO already
		 * exists.
		 */

		StatementXy stmt = getStatementById(statementId);
		// An existing statement with the same id and the same subject, predicate and object is
		// only warned about and then created again through createStatement.
		if (stmt != null) {
			if (!stmt.s().equals(s) || !stmt.p().equals(p)
					|| !stmt.o().equals(o)) {
				throw new IllegalArgumentException("statment with id '"
						+ statementId + "' exists already: " + stmt);
			} else {
				// TODO which implication? check for incomplete metadata? delete
				// and recreate?
				log.warn("Hmm, trying to add the exact same stmt again, why? "
						+ stmt);
			}
		}

		// all fine -> create statement
		return createStatement(statementId, s, p, o, changeData);

	}

	public boolean deleteItem(XId itemId, IChangeData changeData) {

		assert itemId != null;

		// if the object still exists, it should be an item
		assert this.xmodel.getObject(itemId) == null
				|| this.xmodel
						.getObject(itemId)
						.getFieldValue(VocabularyCModel.ATTRIBUTE_TYPE)
						.equals(XV.toValue(VocabularyCModel.Type.Item.name()));

		boolean success = removeEntity(itemId, changeData);
		return success;
	}

	public boolean deleteProperty(XId propertyId, IChangeData changeData) {

		boolean success = removeEntity(propertyId, changeData);
		return success;
	}

	public boolean deleteStatement(XId statementId, IChangeData changeData) {

		assert this.xmodel.getObject(statementId) == null
				|| this.xmodel
						.getObject(statementId)
						.getFieldValue(VocabularyCModel.ATTRIBUTE_TYPE)
						.equals(XV.toValue(VocabularyCModel.Type.Statement
								.name()));

		boolean success = removeEntity(statementId, changeData);
		return success;
	}

	private void disconnectEventListeners(XModel xmodel) {
		xmodel.removeListenerForFieldEvents(this.xmodel_field2itemmodel);
		xmodel.removeListenerForTransactionEvents(this.xmodel_txn2itemmodel);
	}

	/**
	 * @param hasTxn
	 * @return true if something was modified
	 */
	private boolean executeTransaction(IHasTransaction hasTxn) {
		// A null transaction means nothing was staged; the method then reports no change without
		// touching the model.
		XTransaction txn = hasTxn.toTransaction();
		if (txn == null) {
			// locally invalid command (can this happen - command that is
			// object local only makes no sense?)
			return false;
		}
		assert txn != null;
		long result = this.xmodel.executeCommand(txn);
		// TODO should we check for result==something here or in some other
		// class?
		assert XCommandUtils.success(result) : "txn failed: " + txn;
		return XCommandUtils.changedSomething(result);
	}

	public CFactory factory() {
		return this.factory;
	}
	
	private Iterator<XObject> getAllXObjects() {
		return Iterators.transform(iterator(), new ITransformer<XId, XObject>() {
			
			@Override
			public XObject transform(XId in) {
				return xmodel.getObject(in);
			}
		});
	}

	@Override
	public XValue getAttribute(XId attributeId) {
		XWritableObject xo = getOrCreateMetaObject();
		return XydraUtils.getFieldValue(xo, attributeId);
	}

	protected XChangeLog getChangeLog() {
		return this.xmodel.getChangeLog();
	}

	@Override
	public IEntity getEntityById(XId entityId) {
		XObject o = xmodel.getObject(entityId);
		if (o == null) {
			return null;
		} else {
			// The type is read from the object's type field, so an object without one fails here
			// rather than returning null.
			VocabularyCModel.Type type = getType(entityId);
			assert type != null;
			switch (type) {
			case Item:
				return ItemXy.wrap(this.itemSet, o);
			case Statement:
				return StatementXy.wrap(this.itemSet, o);
			case Property:
				return PropertyXy.wrap(this.itemSet, o);
			default:
				break;
			}
			throw new AssertionError();
		}
	}

	public XId getId() {
		return this.xmodel.getId();
	}

	@Override
	public ItemXy getItemById(XId itemId) {
		// check if object exists at all
		XObject o = xmodel.getObject(itemId);
		if (o == null)
			return null;

		// check if type flag is set and is "Item"
		if (getType(itemId) != VocabularyCModel.Type.Item)
			return null;

		return ItemXy.wrap(this.itemSet, o); // TODO test??
	}

	/**
	 * @return the object for _meta storage
	 */
	private XWritableObject getOrCreateMetaObject() {
		XObject wo = this.xmodel.getObject(META_OBJECT_ID);
		if (wo == null) {
			wo = this.xmodel.createObject(META_OBJECT_ID);
		}
		return wo;
	}
	
	public PropertyXy getPropertyById(XId propertyId) {
		// check if object exists at all
		XObject xo = xmodel.getObject(propertyId);
		if (xo == null)
			return null;

		// check if type flag is set and is "Property"
		if (getType(propertyId) != VocabularyCModel.Type.Property)
			return null;

		return PropertyXy.wrap(this.itemSet, xo); // TODO test??
	}

	public StatementXy getStatementById(XId stmtId) {
		// check if object exists at all
		XObject xo = xmodel.getObject(stmtId);
		if (xo == null)
			return null;

		// check if type flag is set and is "Statement"
		if (getType(stmtId) != VocabularyCModel.Type.Statement)
			return null;

		return StatementXy.wrap(this.itemSet, xo); // TODO test??
	}

	public Iterator<CSymbol> getSymbols() {
		return Iterators.transform(items(), new ITransformer<IItem, CSymbol>() {
			
			@Override
			public CSymbol transform(IItem in) {
				return in;
			}
		});
	}

	public Iterator<CTriple> getTriples() {
		return Iterators.transform(statements(), new ITransformer<IStatement, CTriple>() {
			
			@Override
			public CTriple transform(IStatement in) {
				return in.getTriple();
			}
		});
	}

	/**
	 * Returns null for an unknown id instead of failing; existing objects must still carry a valid
	 * type field.
	 */
	public VocabularyCModel.Type getType(XId id) {
		XObject xo = this.xmodel.getObject(id);
		if (xo == null) {
			return null;
		}
		return getType(xo);
	}

	/**
	 * Relies on toString of the value giving the bare type name, unlike getType(XReadableObject)
	 * which reads the string contents.
	 */
	public static VocabularyCModel.Type getType(XValue typeValue) {
		assert typeValue != null;
		VocabularyCModel.Type type = VocabularyCModel.Type
				.valueOf(typeValue.toString());
		return type;
	}

	/**
	 * Prefers the old type value recorded in the summary, so a removed object, which is no longer
	 * in the model, can still be classified. Otherwise the object must still exist in the model.
	 */
	public static XValue getTypeValue(XReadableModel xmodel, XId objectId,
			SummaryObject so) {
		SummaryField summaryField = so
				.getSummaryField(VocabularyCModel.ATTRIBUTE_TYPE);
		if (summaryField != null && summaryField.getOldValue() != null) {
			XValue typeValue = summaryField.getOldValue();
			assert typeValue != null;
			return typeValue;
		} else {
			XReadableObject xo = xmodel.getObject(objectId);
			assert xo != null : "object '" + objectId + "' not found";
			return getTypeValue(xo);
		}
	}

	public XModel getXModel() {
		return this.xmodel;
	}

	@Override
	public boolean hasItemWithId(XId itemId) {

		// check if object exists at all
		XObject o = xmodel.getObject(itemId);
		if (o == null)
			return false;

		// check if type flag is set and is "Item"
		return (getType(itemId) == VocabularyCModel.Type.Item);
	}

	public boolean isEmpty() {
		return this.xmodel.isEmpty();
	}

	public int itemCount() {
		return Iterators.count(items());
	}

	/** Convert ids and XOs to entities */
	protected transient ITransformer<XId, IItem> TRANSFORMER_ID2ITEM;
	protected transient ITransformer<XObject, IItem> TRANSFORMER_XO2ITEM;
	protected transient ITransformer<XObject, IProperty> TRANSFORMER_XO2PROPERTY; 
	protected transient ITransformer<XObject, IStatement> TRANSFORMER_XO2STATEMENT; 

	@Override
	public Iterator<IItem> items() {

		return Iterators.transform(Iterators.filter(getAllXObjects(), FILTER_IS_ITEM), TRANSFORMER_XO2ITEM);

	}

	@Override
	public Iterator<XId> iterator() {
		return Iterators.filter(this.xmodel.iterator(), HIDE_INTERNAL_IDS);
	}

	/**
	 * Translates a transaction event into content, statement and property
	 * events on the event bus
	 * 
	 * @param xmodel
	 * @param itemSet
	 * @param changeLog
	 * @param txnEvent
	 * @param eventBus
	 */
	public static void refireXEventAsMyBaseEvents(XModel xmodel,
	        ItemSetXy itemSet, XChangeLog changeLog, XTransactionEvent txnEvent,
	        EventBus eventBus) {

		SummaryModel summaryModel = Summarizer.createTransactionSummary(
				txnEvent, changeLog, xmodel);

		// TODO Order event pipeline?!

		Iterator<Map.Entry<XId, SummaryObject>> oIt = summaryModel.getChildren();
		while (oIt.hasNext()) {
			Map.Entry<XId, SummaryObject> entry = oIt.next();
			SummaryObject summaryObject = entry.getValue();
			onChangedObject(xmodel, itemSet, entry.getKey(), summaryObject,
					eventBus);
		}
	}

	/**
	 * @param xmodel
	 * @param si
	 * @param objectId
	 * @param summaryObject
	 * @param eventBus
	 */
	protected static void onChangedObject(XModel xmodel, ItemSetXy si,
			XId objectId, SummaryObject summaryObject, EventBus eventBus) {
		XValue typeValue = getTypeValue(xmodel, objectId, summaryObject);
		assert typeValue != null;
		ChangeSummaryType cst = summaryObject.getChangeSummaryType();

		CBrowserRenderableContent newContent, oldContent;
		IStatement statement;
		IProperty property;

		// Item, statement and property changes map to different events: items fire content
		// updates, statements fire statement events, properties fire property events carrying old
		// and new content.
		VocabularyCModel.Type type = getType(typeValue);
		switch (type) {
		case Item:
			newContent = null;
			oldContent = null;
			switch (cst) {
			case Added:
				// An added item without a content value fires no event.
				newContent = toBrec(xmodel, summaryObject, objectId, false);
				if (newContent != null) {
					ItemSets.fireContentUpdate(eventBus,
							objectId, null, newContent);
				}
				break;
			case Neutral:
				oldContent = toBrec(xmodel, summaryObject, objectId, true);
				newContent = toBrec(xmodel, summaryObject, objectId, false);
				// A neutral change must have content on at least one side; either side may be null
				// when passed on.
				assert oldContent != null || newContent != null;
				// TODO this can cause NPE and this is not caught (though it
				// should!!)
				ItemSets.fireContentUpdate(eventBus,
						objectId, oldContent, newContent);
				break;
			case Removed:
				oldContent = toBrec(xmodel, summaryObject, objectId, true);
				ItemSets.fireContentUpdate(eventBus, objectId,
						oldContent, null);
				break;
			default:
				break;
			}
			break;
		case Statement:
			switch (cst) {
			case Added:
				// Removed statements and properties are rebuilt from the summary's old values,
				// because the object is no longer in the model.
				statement = toStatement(xmodel, si, summaryObject, objectId, false);
				ItemSets.fireStatementEvent(eventBus, statement, AtomicChangeType.Add);
				break;
			case Neutral:
				// statement neither added nor removed
				// TODO shouldn't be sent here?
				statement = toStatement(xmodel, si, summaryObject, objectId, false);
				ItemSets.fireStatementEvent(eventBus, statement, AtomicChangeType.Change);
				break;
			case Removed:
				statement = toStatement(xmodel, si, summaryObject, objectId, true);
				ItemSets.fireStatementEvent(eventBus, statement, AtomicChangeType.Remove);
				break;
			default:
				break;
			}
			break;
		case Property:
			newContent = null;
			oldContent = null;
			switch (cst) {
			case Added:
				property = toProperty(xmodel, si, summaryObject, objectId, false);
				newContent = toBrec(xmodel, summaryObject, objectId, false);
				// An added property without content fires no event.
				if (newContent != null) {
					ItemSets.firePropertyEvent(eventBus, property,
							AtomicChangeType.Add, oldContent, newContent);
				}
				break;
			case Neutral:
				property = toProperty(xmodel, si, summaryObject, objectId, false);
				oldContent = toBrec(xmodel, summaryObject, objectId, true);
				// TODO sometimes NPE !?
				newContent = toBrec(xmodel, summaryObject, objectId, false);
				assert oldContent != null || newContent != null;
				ItemSets.firePropertyEvent(eventBus, property,
						AtomicChangeType.Change, oldContent, newContent);
				break;
			case Removed:
				property = toProperty(xmodel, si, summaryObject, objectId, true);
				oldContent = toBrec(xmodel, summaryObject, objectId, true);
				ItemSets.firePropertyEvent(eventBus, property,
						AtomicChangeType.Remove, oldContent, newContent);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * An XFieldEvent has been passed to the model => fire an attribute update
	 * 
	 * @param fieldEvent
	 */
	private void onFieldEvent(XFieldEvent fieldEvent) {

		assert this.eventBus != null;

		if (log.isTraceEnabled()) {
			log.trace("process property event " + fieldEvent);
		}

		XValue oldValue = null;
		// Only remove and change events have an old value; for an add it stays null.
		if (fieldEvent.getChangeType() == ChangeType.REMOVE
				|| fieldEvent.getChangeType() == ChangeType.CHANGE) {
			oldValue = OldValues.getOldValue(fieldEvent, getChangeLog(),
					this.xmodel);
		}
		XValue newValue = fieldEvent.getNewValue();

		// TODO optimize toJavaStringReduceUrl, BytesValue, XIdSetValue, ...

		XId entityId = fieldEvent.getTarget().getObject();

		XId attId = fieldEvent.getChangedEntity().getField();

		ItemSets.fireAttributeUpdate(this.eventBus, entityId,
				attId, oldValue, newValue);
	}

	@Override
	public Iterator<IProperty> properties() {

		return Iterators.transform(Iterators.filter(getAllXObjects(), FILTER_IS_PROPERTY), TRANSFORMER_XO2PROPERTY);
	}

	/**
	 * Deletes every statement that uses the entity as subject, predicate or object before removing
	 * the entity itself, so no statement is left pointing at a missing entity. Each statement
	 * deletion recurses into removeEntity for statements about that statement.
	 */
	private boolean removeEntity(XId entityId, IChangeData changeData) {

		// Success is combined with &=, so one failed deletion makes the whole result false, but
		// the remaining deletions still run.
		boolean success = true;

		// remove statements the entity participates
		Set<IStatement> stmts = this.itemSet.getStatementsFor(entityId, null,
				null);

		for (IStatement stmt : stmts) {
			log.info("Deleting *-- " + stmt);
			success &= deleteStatement(stmt.getId(), changeData);
		}

		stmts = this.itemSet.getStatementsFor(null, entityId, null);
		for (IStatement stmt : stmts) {
			log.info("Deleting -*- " + stmt);
			success &= deleteStatement(stmt.getId(), changeData);
		}

		stmts = this.itemSet.getStatementsFor(null, null, entityId);
		for (IStatement stmt : stmts) {
			log.info("Deleting --* " + stmt);
			success &= deleteStatement(stmt.getId(), changeData);
		}

		// removeObject runs as its own command, not inside one transaction with the statement
		// deletions, so listeners see several separate events.
		success &= this.xmodel.removeObject(entityId);

		return success;
	}

	/**
	 * Removes the event listeners from the model
	 * 
	 * TODO clarify - should these always be connected?!
	 */
	public void removeEventListeners() {
		this.xmodel.removeListenerForFieldEvents(this.xmodel_field2itemmodel);
		this.xmodel.removeListenerForTransactionEvents(this.xmodel_txn2itemmodel);
	}

	/**
	 * @param contentTypeStrings
	 *            are allowed content type uris, or null to allow all known
	 *            content types
	 */
	public void setAllowedContentTypes(Collection<String> contentTypeStrings) {
		// The collection is copied, so later changes to the caller's collection do not affect
		// validation; null switches back to accepting any content type the framework can parse.
		if (contentTypeStrings != null) {
			this.allowedContentTypes = new HashSet<String>();
			this.allowedContentTypes.addAll(contentTypeStrings);
		} else {
			this.allowedContentTypes = null;
		}
	}

	@Override
	public boolean setAttribute(XId attributeId, XValue attributeValue) {
		return XydraUtils.setFieldValue(getOrCreateMetaObject(), attributeId,
				attributeValue);
	}

	/**
	 * Set content on an object
	 * 
	 * @param contentBytes
	 *            is the content
	 * @param contentTypeUri
	 *            is the content type
	 * @param xobject
	 *            on which the content should be put
	 * @param lastModified
	 *            is the last modification date
	 * @return if content was changed
	 */
	public boolean setContent(byte[] contentBytes, String contentTypeUri,
	        XWritableObject xobject, long lastModified) {
		assert contentBytes != null;
		assert contentTypeUri != null;
		// A last-modified date of zero is rejected by assertion in all setContent variants.
		assert lastModified != 0;
		// validate inputs
		validateContentType(contentTypeUri);
		assert xobject != null;
		// create transaction
		WrapObject txnWrapper = new WrapObject(null, xobject);
		AttributeContentUtils.setContent(txnWrapper, contentBytes,
				contentTypeUri, lastModified);
		return executeTransaction(txnWrapper);
	}

	/**
	 * Set content on an object
	 * 
	 * @param contentString
	 *            is the content
	 * @param contentTypeUri
	 *            is the content type
	 * @param xobject
	 *            on which the content should be put
	 * @param lastModified
	 *            is the last modification date
	 * @return if content was changed
	 */
	public boolean setContent(String contentString, String contentTypeUri,
	        XWritableObject xobject, long lastModified) {
		assert contentString != null;
		assert contentTypeUri != null;
		assert lastModified != 0;
		// validate inputs
		validateContentType(contentTypeUri);
		assert xobject != null;
		// create transaction
		WrapObject txnWrapper = new WrapObject(null, xobject);
		// Characters illegal or discouraged in XML 1.0 are stripped before storing string content.
		String cleanContent = TextTool
				.removeIllegalOrDiscouragedXml10Characters(contentString);
		AttributeContentUtils.setContent(txnWrapper, cleanContent,
				contentTypeUri, lastModified);
		return executeTransaction(txnWrapper);
	}

	/**
	 * Set content on an object
	 * 
	 * @param contentValue
	 *            is the content
	 * @param contentTypeUri
	 *            is the content type
	 * @param xobject
	 *            on which the content should be put
	 * @param lastModified
	 *            is the last modification date
	 * @return if content was changed
	 */
	public boolean setContent(XValue contentValue, String contentTypeUri,
	        XWritableObject xobject, long lastModified) {
		assert contentValue != null;
		assert contentTypeUri != null;
		assert lastModified != 0;
		// validate inputs
		validateContentType(contentTypeUri);
		assert xobject != null;
		// create transaction
		WrapObject txnWrapper = new WrapObject(null, xobject);
		AttributeContentUtils.setContent(txnWrapper, contentValue,
				contentTypeUri, lastModified);
		return executeTransaction(txnWrapper);
	}

	public int statementCount() {
		return Iterators.count(statements());
	}

	@Override
	public Iterator<IStatement> statements() {
		return Iterators.transform(Iterators.filter(getAllXObjects(), FILTER_IS_STATEMENT), TRANSFORMER_XO2STATEMENT);
	}

	/**
	 * Converts a {@link SummaryObject} describing an Object to a
	 * {@link CBrowserRenderableContent}
	 * 
	 * @param xmodel
	 *            is the model containing the object
	 * @param so
	 *            is the summary object
	 * @param objectId
	 *            is the object id
	 * @return the Brec
	 */
	public static CBrowserRenderableContent toBrec(XReadableModel xmodel,
			SummaryObject so, XId objectId, boolean remove) {
		XReadableObject xo = xmodel.getObject(objectId);
		// With remove set, the field value is taken from the summary's old state, otherwise from
		// the current object.
		XValue contentValue = so.getFieldValue(xo,
				VocabularyCModel.ATTRIBUTE_CONTENT_VALUE, remove);
		// No content value yields null rather than empty content.
		if (contentValue == null) {
			return null;
		}
		assert contentValue != null : so;
		// TODO handle explicitly deletions

		if (contentValue.getType() == ValueType.String) {
			XValue contentTypeUriValue = so.getFieldValue(xo,
					VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI, remove);
			// String and binary content need a content type URI field; if it is missing, toString
			// on null throws.
			MemoryBrec memoryBrec = new MemoryBrec(contentValue.toString(),
					contentTypeUriValue.toString());

			return memoryBrec;
		} else if (contentValue.getType() == ValueType.Binary) {
			XValue contentTypeUriValue = so.getFieldValue(xo,
					VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI, remove);
			MemoryBrec memoryBrec = new MemoryBrec(
					((XBinaryValue) contentValue).getValue(),
					contentTypeUriValue.toString());

			return memoryBrec;
		} else {
			// assume it is native xydra content!
			final BrecNativeXydraValue brec = new BrecNativeXydraValue(
					contentValue);
			return brec;
		}
	}

	public String toDebugString() {
		return DumpUtilsBase.toStringBuffer(this.xmodel).toString();
	}

	/**
	 * Converts a SummaryObject describing an XObject to an equivalent SimpleObject
	 * 
	 * @param xmodel
	 *            is the model containing the object
	 * @param objectId
	 *            is the object id
	 * @param xo
	 *            is the object instance
	 * @param so
	 *            is the summary object instance
	 * @param remove
	 *            true if deleted
	 * @return the simple object
	 */
	public static SimpleObject toSimpleObject(XReadableModel xmodel, XId objectId,
	        XReadableObject xo, SummaryObject so, boolean remove) {
		XAddress objectAddress = Base.resolveObject(xmodel.getAddress(),
				objectId);
		SimpleObject simpleObject = new SimpleObject(objectAddress);
		// Only fields present in the summary are copied, so the result holds the changed fields,
		// not necessarily the full object.
		for (Map.Entry<XId, SummaryField> e : so.getSummaryFields()) {
			XId fieldId = e.getKey();
			XValue value = so.getFieldValue(xo, fieldId, remove);
			simpleObject.createField(fieldId).setValue(value);
		}
		return simpleObject;
	}

	/**
	 * Converts a SummaryObject to a MB Property
	 * 
	 * @param xmodel
	 *            is the model containing the object
	 * @param si
	 *            is the item set
	 * @param so
	 *            is a SummaryObject instance
	 * @param objectId
	 *            is the object id
	 * @param remove
	 *            true if deleted
	 * @return the MB Property
	 */
	public static IProperty toProperty(XModel xmodel, ItemSetXy si, SummaryObject so,
	        XId objectId, boolean remove) {
		XObject xo = xmodel.getObject(objectId);
		// Removed entities are rebuilt as a detached SimpleObject from old values; otherwise the
		// live model object is wrapped.
		if (remove) {
			SimpleObject simpleObject = toSimpleObject(xmodel, objectId, xo, so,
					remove);
			return new PropertyXy(si, simpleObject);
		} else {
			return new PropertyXy(si, xo);
		}
	}

	/**
	 * Converts a SummaryObject to a MB statement
	 * 
	 * @param xmodel
	 *            is the model containing the object
	 * @param si
	 *            is the item set
	 * @param so
	 *            is a SummaryObject instance
	 * @param objectId
	 *            is the object id
	 * @param remove if this statement got removed
	 * @return the MB statement
	 */
	public static IStatement toStatement(XModel xmodel, ItemSetXy si,
	        SummaryObject so, XId objectId, boolean remove) {
		XObject xo = xmodel.getObject(objectId);
		if (remove) {
			SimpleObject simpleObject = toSimpleObject(xmodel, objectId, xo, so,
					remove);
			return new StatementXy(si, simpleObject);
		} else {
			return new StatementXy(si, xo);
		}
	}

	private void validateContentType(String contentTypeId) {
		boolean valid;
		if (this.allowedContentTypes == null) {
			// use framework-internal parsing
			IContentType contentType = ContentTypes
					.parseContentTypeIdentifier(contentTypeId);
			valid = (contentType != null);
		} else {
			// check if this is one of the exposed content types
			// check on strings to save string to object to string conversions
			valid = this.allowedContentTypes.contains(contentTypeId);
		}
		if (!valid) {
			throw new RuntimeException(
					"Content type not set as allowed type: '"
							+ contentTypeId + "'");
		}
	}

	private static XyFactory createFactory() {
		IConfig conf = Env.get().conf();

		XId repositoryId = conf.getAs("mybase-repoId",
				XId.class);
		// The factory always uses the local actor with a fixed password hash, and the repository
		// id comes from configuration.
		XId actorId = ConfParamsItemSet._ACTOR_LOCALHOST;
		String passwordHash = "localhost";

		XyFactory factory = new XyFactory(repositoryId, actorId, passwordHash);

		return factory;
	}

	/**
	 * Sets the model and (re-)connects the event listeners
	 * 
	 * @param model
	 */
	public void setModel(XModel model) {
		assert model != null;

		// Listeners are moved from the old model to the new one so that events are never fired
		// twice or from a replaced model.
		if (this.xmodel != null) {
			disconnectEventListeners(this.xmodel);
		}
		this.xmodel = model;

		connectEventListeners(model);
	}

	/**
	 * Activates or deactivates the change record mode of the model's root.
	 * 
	 * @param changeRecordMode
	 */
	public void setChangeRecordMode(ISyncLog.ChangeRecordMode changeRecordMode) {
		assert this.xmodel != null;
		this.xmodel.getRoot().setChangeRecordMode(changeRecordMode);
	}

	/**
	 * Throw away state and log and create empty XModel etc.
	 */
	public void clearXModelAndChangeLog() {
		assert this.xmodel != null : "otherwise clear makes no sense";

		// decision: RESET the users repository
		this.factory.clearRepository();

		XModel model = createXModel();
		setModel(model);

	}

	/**
	 * @return a newly created, empty XModel
	 */
	public XModel createXModel() {
		// get repository instance
		XRepository repo = this.factory.getRepository();

		// get the details of the document to create
		IConfig conf = Env.get().conf();
		// The model id comes from configuration, so every call asks the repository for the same
		// model id.
		XId modelId = conf.getAs(ConfParamsItemSet.MAIN_MODEL_ID,
				XId.class);

		// create the XModel
		XModel model = repo.createModel(modelId);

		return model;
	}

	/**
	 * @param itemSet
	 */
	public void setItemSet(ItemSetXy itemSet) {
		this.itemSet = itemSet;
	}

	/**
	 * @param rename how to convert between ids
	 */
	public void renameIds(Map<XId,XId> rename) {

		RenameUtils.renameIds(this.xmodel, rename);
	}

	public void refireEvents(boolean contentUpdateEvents,
			boolean statementEvents, boolean propertyEvents,
			boolean attributeEvents) {

		// Uses the filtered iterator, so internal objects such as the meta object are never
		// replayed.
		Iterator<XId> entityIt = iterator();

		long events = 0;

		while (entityIt.hasNext()) {

			XId entityId = entityIt.next();
			// TODO optimize
			IEntity entity = getEntityById(entityId);

			// Order matters only for readability: each entity fires its type-specific event first,
			// then one attribute update per attribute with a null old value, as if everything were
			// newly added.
			if (entity instanceof IItem) {
				IItem item = (IItem) entity;
				CBrowserRenderableContent content = item.getContent();
				if (content != null) {
					ItemSets.fireContentUpdate(getEventBus(), entityId, null, content);
				}
			} else if (entity instanceof IStatement) {

				ItemSets.fireStatementEvent(getEventBus(),
						((IStatement) entity), AtomicChangeType.Add);
			} else if (entity instanceof IProperty) {

				IProperty prop = (IProperty) entity;
				ItemSets.firePropertyEvent(getEventBus(), prop,
						AtomicChangeType.Add, null, prop.getContent());
			} else {
				// Reached when an id names an object whose type is none of Item, Statement or
				// Property; getEntityById would already have thrown in that case.
				throw new AssertionError();
			}

			Iterator<XId> attIt = entity.attributes();

			while (attIt.hasNext()) {
				XId attId = attIt.next();
				XValue attVal = entity.getAttribute(attId);

				ItemSets.fireAttributeUpdate(getEventBus(),
						entityId, attId, null, attVal);
			}

			events += 1;

			// Progress is logged once per 1000 replayed entities, counting one per entity
			// regardless of how many attribute events it fired.
			if (events % 1000 == 0) {
				log.info("Replayed events: " + events);
			}

		}

	}

	/**
	 * @return the eventBus
	 */
	public EventBus getEventBus() {
		return this.eventBus;
	}

	/**
	 * @param s must not be null
	 * @param p must not be null
	 * @param o must not be null
	 * @param changeData  must not be null
	 */
	public void indexAsNewStatement(XId s, XId p, XId o,
			IChangeData changeData, Map<XId, XValue> attributes) {

		assert s != null;
		assert p != null;
		assert o != null;
		assert changeData != null;

		// TODO if attributes not copied very efficiently - a perf problem?!
		
		XId id = this.itemSet.factory().createId();
		
		StatementXy stmt = createStatement(id, s, p, o, changeData);
		
		if(attributes != null) {
			// Attributes are set after the statement has been committed, each change running
			// outside the creating transaction.
			for(Map.Entry<XId, XValue>e : attributes.entrySet()) {
				stmt.setAttribute(e.getKey(), e.getValue());
			}
		}

	}
	
	private StatementXy createStatement(XId statementId, XId s, XId p, XId o, IChangeData changeData) {

		// create a new statement with the given info
		WrapObject wo = createAndAddObject(statementId);
		StatementXy stmt = StatementXy.create(this.itemSet, wo);
		stmt.setEntityMetaData(changeData);
		stmt.setSPO(s, p, o);
		executeTransaction(wo);

		// Reads the statement back so the result wraps the committed model object instead of the
		// staged one.
		stmt = getStatementById(statementId);
		return stmt;
	}

	public int entityCount() {
		return Iterators.count(iterator());
	}

	

}
