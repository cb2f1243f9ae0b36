/*
 * Keeps the properties of one item set in two lookups: by property key to all properties with that
 * key, and by source entity plus key to the single property stored there. onPropertyAdd and
 * onPropertyRemove update both lookups together. The query methods read them only after
 * ensureIsComputed, which hands lazy computation to the IndexState obtained by registering with
 * the IndexManager at construction.
 */
package de.dalsano.itemset.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IItemSetPropertyIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;

import java.io.Serializable;
import java.util.Iterator;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.index.impl.MapMapIndex;
import org.xydra.index.impl.SerializableMapSetIndex;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.EqualsConstraint;
import org.xydra.index.query.KeyKeyEntryTuple;
import org.xydra.index.query.Wildcard;

/**
 * A view on an {@link ItemSet}'s properties.
 */
public class ItemSet_PropertyIndex implements Serializable, IItemSetManagedIndex, IItemSetPropertyIndex {

	/**
	 * Derived from the item set id by appending "-internalPropIndex", so item set "a" gives
	 * "a-internalPropIndex". It is also the id under which the index is registered.
	 */
	private final XId id;

	/**
	 * keys are property keys
	 */
	private final SerializableMapSetIndex<XId, IProperty> propertyKey2properties;

	/**
	 * Maps source entity id, then property key, to one property; this is the second lookup, kept
	 * in step with propertyKey2properties.
	 */
	private final MapMapIndex<XId, XId, IProperty> entityId_propertyKey2property;

	private final IndexState indexState;

	public ItemSet_PropertyIndex(XId itemSetId, IndexManager indexManager) {
		this.id = Base.toId(itemSetId + "-internalPropIndex");
		// The returned state decides whether this index still needs computing; every query below
		// defers to it.
		this.indexState = indexManager.register(this, this.id, "Internal Property-Index");
		this.propertyKey2properties = SerializableMapSetIndex.createWithFastEntrySets();
		this.entityId_propertyKey2property = new MapMapIndex<>();
	}

	@Override
	public void clear() {
		// Empties both lookups together so they stay in step; indexState is not touched.
		this.propertyKey2properties.clear();
		this.entityId_propertyKey2property.clear();
	}

	@Override
	public String getStats() {
		ensureIsComputed(null);
		// Counts distinct property keys in the first figure but all entity/key entries in the
		// second, so a key shared by three entities adds 1 to the first and 3 to the second.
		return "propertyKey2properties=" + this.propertyKey2properties.keySet().size()
		        + " entityId_propertyKey2property="
		        + Iterators.count(this.entityId_propertyKey2property.entryIterator());
	}

	@Override
	public XId getId() {
		return this.id;
	}

	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);
		return this.propertyKey2properties.isEmpty() && this.entityId_propertyKey2property.isEmpty();
	}

	public Iterator<IProperty> properties_all() {
		ensureIsComputed(null);
		return this.propertyKey2properties.values();
	}

	public Iterator<IProperty> properties_sp(XId s, XId p) {
		ensureIsComputed(null);
		// Only one property per entity and key; if none is found, lookup returns null and the
		// iterator is empty.
		final IProperty prop = this.entityId_propertyKey2property.lookup(s, p);
		return Iterators.forOne(prop);
	}

	public Iterator<IProperty> properties_sX(XId s) {
		ensureIsComputed(null);
		// Fixes the entity and lets the key vary, then keeps only the property from each matching
		// tuple.
		Iterator<KeyKeyEntryTuple<XId, XId, IProperty>> tit = this.entityId_propertyKey2property
		        .tupleIterator(new EqualsConstraint<>(s), new Wildcard<XId>());

		return Iterators.transform(tit,
		        new ITransformer<KeyKeyEntryTuple<XId, XId, IProperty>, IProperty>() {

			        @Override
			        public IProperty transform(KeyKeyEntryTuple<XId, XId, IProperty> in) {
				        return in.getEntry();
			        }
		        });
	}

	public Iterator<IProperty> properties_Xp(XId p) {
		ensureIsComputed(null);
		return this.propertyKey2properties.valueIterator(p);
	}

	@Override
	public int size() {
		ensureIsComputed(null);
		// Counted by walking every entity/key entry, so the cost grows with the number of
		// properties.
		return Iterators.count(this.entityId_propertyKey2property.entryIterator());
	}

	@Override
	public void onPropertyAdd(IProperty prop, CBrowserRenderableContent newContent) throws Exception {
		// Neither map's keys depend on content, so newContent plays no part here.
		this.entityId_propertyKey2property.index(prop.getSourceEntityId(), prop.getPropertyKey(), prop);
		this.propertyKey2properties.index(prop.getPropertyKey(), prop);
	}

	@Override
	public void onPropertyRemove(IProperty prop, CBrowserRenderableContent oldContent) throws Exception {
		// Removal from the entity/key map goes by entity and key alone, whichever property is
		// stored there.
		this.entityId_propertyKey2property.deIndex(prop.getSourceEntityId(), prop.getPropertyKey());
		this.propertyKey2properties.deIndex(prop.getPropertyKey(), prop);
	}

	/**
	 * A content change leaves entity and key as they were, so neither map needs updating.
	 */
	@Override
	public void onPropertyChange(IProperty property, CBrowserRenderableContent oldContent,
	        CBrowserRenderableContent newContent) throws Exception {
	}

	@Override
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		return this.indexState.ensureIsComputed(indexProgress);
	}

	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}

}
