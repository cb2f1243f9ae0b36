/*
 * In-memory base for item-set entities: it holds an id, the owning item set, a map of plain
 * attribute values and a map of property objects keyed by property key. Attribute values sit
 * directly in their map, while property values live inside PropertyMem objects that are created on
 * the first set of a key and reused afterwards. Relation queries are delegated to ItemSets,
 * passing the owning set and this entity's id.
 */
package de.dalsano.itemset.impl.mem;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public abstract class AbstractEntityMem implements IEntity {

	private static final Logger log = LoggerFactory.getLogger(AbstractEntityMem.class);
	private final XId id;
	private final ItemSetMem itemSet;
	private IChangeData changeData;

	/**
	 * Attribute values keyed by attribute id; HashMap accepts null values and gives no iteration
	 * order.
	 */
	private final Map<XId, XValue> atts = new HashMap<XId, XValue>();
	/**
	 * At most one PropertyMem per property key; getProperty and properties read through this map.
	 */
	private final Map<XId, PropertyMem> props = new HashMap<XId, PropertyMem>();

	public AbstractEntityMem(ItemSetMem itemSet, XId id) {
		this.itemSet = itemSet;
		this.id = id;
	}

	@Override
	public IChangeData getChangeData() {
		return this.changeData;
	}

	@Override
	public String dump() {
		// The debug text, built by each subclass's toDebugString, goes to the log at info level;
		// the caller gets an empty string instead.
		log.info(toDebugString());
		return "";
	}

	@Override
	public XId getId() {
		return this.id;
	}

	@Override
	public boolean setAttribute(XId attributeId, XValue attributeValue) {
		XValue previousValue = this.atts.put(attributeId, attributeValue);
		// True when the key is new or the value differs: setting v twice returns true and then
		// false, and replacing v with null returns true because v.equals(null) is false.
		return previousValue == null || !previousValue.equals(attributeValue);
	}

	@Override
	public XValue getAttribute(XId attributeId) {
		return this.atts.get(attributeId);
	}

	@Override
	public Iterator<XId> attributes() {
		// Iterates the live key set, so adding a new attribute while iterating makes the HashMap
		// iterator throw ConcurrentModificationException.
		return this.atts.keySet().iterator();
	}

	@Override
	public boolean setProperty(XId propertyKey, XValue propertyValue, IChangeData changeData) {
		PropertyMem prop = this.props.get(propertyKey);
		// The first set of a key creates the property with a fresh unique id, this entity as
		// source and the key; later sets reuse it, so the property id stays stable.
		if(prop==null){
			XId propId = Base.createUniqueId();
			prop = new PropertyMem(this.itemSet, propId, getId(), propertyKey);
			this.props.put(propertyKey, prop);
		}
		boolean change = prop.setPropertyValue(propertyValue, changeData);
		return change;
	}

	@Override
	public XValue getProperty(XId propertyKey) {
		PropertyMem prop = this.props.get(propertyKey);
		// Null both for a key never set and for a key whose value was set to null.
		if(prop==null) return null;
		return prop.getPropertyValue();
	}

	@Override
	public Iterator<XId> properties() {
		return this.props.keySet().iterator();
	}

	@Override
    public Iterator<XId> getRelatedBy(XId relationId) {

		return ItemSets.getRelatedBy(this.itemSet, getId(), relationId);
    }

	@Override
    public Iterator<XId> relations() {
		return null;
	}

	@Override
    public boolean hasRelated(XId relationId, XId targetId) {

		return ItemSets.hasRelated(this.itemSet, getId(), relationId, targetId);
	}

    /**
     * Exposes the owning set under its interface type for helpers such as Items.
     */
    public IItemSet itemSet() {
	    return this.itemSet;
    }
}
