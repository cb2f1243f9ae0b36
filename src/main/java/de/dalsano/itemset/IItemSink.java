package de.dalsano.itemset;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasAttributes;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;

/**
 * Write side of an item set: creation, deletion and adding of entities.
 */
public interface IItemSink extends IHasAttributes {

	/**
	 * Create an property and add it to this itemset.
	 * 
	 * @param withId
	 * @param sourceId
	 * @param predicateId
	 * @param value
	 * @param changeData
	 * @return the newly created property
	 * @throws IllegalArgumentException if property with id 'withId' exists already on an entity with
	 *             a different source or predicate, or a different value.
	 */
	IProperty createAndAddProperty(XId withId, XId sourceId, XId predicateId, XValue value,
			IChangeData changeData) throws IllegalArgumentException;

	/**
	 * Variant that takes the value as a String together with a further name.
	 */
	IProperty createAndAddProperty(XId propertyId, XId itemId, XId name2,
			String value, String name, IChangeData changeData);

	/**
	 * Create an statement and add it to this itemset.
	 * 
	 * @param withId the id of the new statement
	 * @param subjectId
	 * @param predicateId
	 * @param objectId
	 * @param changeData
	 * @return the newly created statement
	 * @throws IllegalArgumentException if a statement with id 'withId' exists already with a different
	 *             subject, predicate or object.
	 */
	IStatement createAndAddStatement(XId withId, XId subjectId, XId predicateId, XId objectId, IChangeData changeData) throws IllegalArgumentException;

	/**
	 * Deletes the item with the given id; the result reports whether it was deleted.
	 */
	boolean deleteItem(
			XId id, IChangeData changeData);

	/**
	 * Delete property with the given id
	 * 
	 * @param id the id of the property to delete
	 * @param changeData
	 * @return true, if the property has been deleted, false if the property did
	 *         not exist
	 */
	boolean deleteProperty(XId id, IChangeData changeData);

	/**
	 * Delete statement with the given id
	 * 
	 * @param id the id of the statement to delete
	 * @param changeData
	 * @return true, if the statement has been deleted, false if the statement
	 *         did not exist
	 */
	boolean deleteStatement(XId id, IChangeData changeData);
	
	/**
	 * Add the given item to this item set.
	 * 
	 * @param item
	 */
	public void addItem(IItem item);

	/**
	 * Adds an existing property object as is; compare createAndAddProperty, which builds one.
	 */
	void addProperty(IProperty pi);

	void addStatement(IStatement si);

}
