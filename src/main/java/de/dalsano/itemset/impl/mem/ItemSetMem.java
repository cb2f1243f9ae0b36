/*
 * Placeholder item set that the in-memory entities hold as their owner and pass to the ItemSets
 * and Items helpers. It keeps no items, properties, statements or attributes, so nothing added
 * through it can be read back.
 */
package de.dalsano.itemset.impl.mem;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.fact.CEntity;
import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.minio.MiniReader;
import org.xydra.base.minio.MiniWriter;
import org.xydra.base.value.XValue;
import org.xydra.core.model.XModel;
import org.xydra.index.ITripleIndex;

/**
 * Stub item set: every method is a no-op returning null, false, zero or an
 * empty string, except isEmpty, which returns true.
 */
public class ItemSetMem implements IItemSet {

	/**
	 * Every method here does nothing and returns null, false, zero or an empty string (isEmpty returns true), so callers
	 * that iterate, count or look up get no data back.
	 */
	@Override
	public CFactSource getContextModel() {
		return null;
	}

	@Override
	public Iterator<CTriple> getTriples() {
		return null;
	}

	@Override
	public Iterator<CSymbol> getSymbols() {
		return null;
	}

	@Override
	public Iterator<CEntity> getEntities() {
		return null;
	}

	@Override
	public XId getId() {
		return null;
	}

	@Override
	public IChangeData getChangeData() {
		return null;
	}

	@Override
	public String dump() {
		return "";
	}

	@Override
	public String toDebugString() {
		return null;
	}

	@Override
	public boolean hasItemWithId(XId itemId) {
		return false;
	}

	@Override
	public IItem getItemById(XId itemId) {
		// Returns null even after addItem, because addItem stores nothing.
		return null;
	}

	@Override
	public IEntity getEntityById(XId entityId) {
		return null;
	}

	@Override
	public Iterator<IItem> items() {
		return null;
	}

	@Override
	public Iterator<IProperty> properties() {
		return null;
	}

	@Override
	public Iterator<IStatement> statements() {
		return null;
	}

	@Override
	public XValue getAttribute(XId attributeId) {
		return null;
	}

	@Override
	public Iterator<XId> attributes() {
		return null;
	}

	@Override
	public IStatement createAndAddStatement(XId id, XId s, XId p, XId o, IChangeData changeData)
	        throws IllegalArgumentException {
		// Declares IllegalArgumentException but creates nothing and throws nothing.
		return null;
	}

	@Override
	public boolean deleteItem(XId itemId, IChangeData changeData) {
		return false;
	}

	@Override
	public boolean deleteProperty(XId propertyId, IChangeData changeData) {
		return false;
	}

	@Override
	public boolean deleteStatement(XId statementId, IChangeData changeData) {
		return false;
	}

	/**
	 * The item is not kept, so items, getItemById and itemCount do not change.
	 */
	@Override
	public void addItem(IItem item) {

	}

	@Override
	public void addProperty(IProperty property) {

	}

	@Override
	public void addStatement(IStatement statement) {

	}

	@Override
	public boolean setAttribute(XId attributeId, XValue attributeValue) {
		// Reports no change, unlike AbstractEntityMem.setAttribute, which reports true for a new
		// key.
		return false;
	}

	@Override
	public void writeToXml(MiniWriter w) {
	}

	@Override
	public void readFromXml(MiniReader miniReader) {
	}

	@Override
	public void clear() {
	}

	@Override
	public CFactory factory() {
		return null;
	}

	@Override
	public IItem getOrCreateAndAddItem(XId itemId, IChangeData changeData) throws IllegalArgumentException {
		// No item is created, so callers get null instead of a new item.
		return null;
	}

	@Override
	public Set<IProperty> getPropertiesFor(XId sourceEntityId, XId propertyKey) {
		return null;
	}

	@Override
	public IStatement getStatementById(XId statementId) {
		return null;
	}

	@Override
	public Set<IStatement> getStatementsFor(XId s, XId p, XId o) {
		return null;
	}

	@Override
	public Iterator<XId> iterator() {
		// Null rather than an empty iterator; an enhanced for loop over this set throws
		// NullPointerException.
		return null;
	}

	/**
	 * Counts are always zero, and isEmpty returns true.
	 */
	@Override
	public long itemCount() {
		return 0;
	}

	@Override
	public int statementCount() {
		return 0;
	}

	/**
	 * Agrees with itemCount and statementCount, which report zero.
	 */
	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public ITripleIndex<XId, XId, XId> getTripleIndex() {
		return null;
	}

	@Override
	public IProperty getPropertyById(XId propertyId) {
		return null;
	}

	@Override
	public IProperty createAndAddProperty(XId propertyId, XId sourceEntityId, XId propertyKey, XValue propertyValue,
	        IChangeData changeData) throws IllegalArgumentException {
		return null;
	}

	@Override
	public IProperty createAndAddProperty(XId id, XId s, XId p, String contentString, String contentTypeString,
	        IChangeData changeData) {
		return null;
	}

	@Override
	public XModel getXModel() {
		return null;
	}

	@Override
	public XModel createXModel() {
		return null;
	}

	@Override
	public void renameIds(Map<XId, XId> rename) {
	}

	@Override
	public EventBus getEventBus() {
		return null;
	}

	@Override
	public void indexAsNewStatement(XId s, XId p, XId o, IChangeData changeData, Map<XId, XValue> attributes) {
	}

	@Override
	public void setXModel(XModel model, boolean contentUpdateEvents, boolean statementEvents, boolean propertyEvents,
	        boolean attributeEvents) {

	}

	@Override
	public void setBaseTripleIndex(ITripleIndex<XId, XId, XId> baseTripleIndex) {
		
	}
}
