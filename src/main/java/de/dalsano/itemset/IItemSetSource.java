package de.dalsano.itemset;

import de.dalsano.cmodel.fact.IHasReadableAttributes;

import java.util.Iterator;

import org.xydra.base.XId;

/**
 * Read side of an item set: lookup by id and iteration over items, properties and statements.
 */
public interface IItemSetSource extends java.lang.Iterable<XId>,
		IHasReadableAttributes {
	
	boolean hasItemWithId(XId id);
	
	/**
	 * getItemById returns only items, whereas getEntityById may return an item, property or
	 * statement.
	 */
	IItem getItemById(XId id);
	
	IEntity getEntityById(XId id);

	/**
	 * @return the items (iterator) in the order in which they were created.
	 */
	Iterator<IItem> items();
	
	/**
	 * @return all {@link XId}s for the items (iterator) in the order in
	 *         which they were created.
	 */
	@Override
	Iterator<XId> iterator();
	
	Iterator<IProperty> properties();

	Iterator<IStatement> statements();
	
}
