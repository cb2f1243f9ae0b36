package de.dalsano.itemset;

import de.dalsano.cmodel.fact.CFact;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasAttributes;

import java.io.Serializable;
import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;

/**
 * Common contract of items, properties and statements, which all carry attributes.
 */
public interface IEntity extends CFact, IHasAttributes, Serializable {

	boolean setProperty(XId key, XValue value, IChangeData changeData);

	XValue getProperty(XId key);

	Iterator<XId> properties();

	/**
	 * Returns the ids of entities related to this one by the given relation type.
	 */
	Iterator<XId> getRelatedBy(XId relationType);

	Iterator<XId> relations();

	/**
	 * Checks whether this entity is related to a given object by a given
	 * relation type.
	 * 
	 * @param relationType the relation type
	 * @param areaName the related object
	 * @return true if the entity has such a relation and false otherwise
	 */
	boolean hasRelated(XId relationType, XId areaName);

}
