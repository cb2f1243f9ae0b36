package de.dalsano.itemset;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasContent;
import de.dalsano.cmodel.fact.IHasWritableContent;

import java.io.Serializable;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;

/**
 * A property is a key and value attached to a source entity.
 */
public interface IProperty extends IEntity, IHasContent, IHasWritableContent,
		Serializable {
	
	/**
	 * @return the key of this property
	 */
	XId getPropertyKey();
	
	/**
	 * @return the value of this property
	 */
	XValue getPropertyValue();

	@Override
	CBrowserRenderableContent getContent();
	
	@Override
	CWritableBrowserRenderableContent getWritableContent();

	/**
	 * Returns whether the value was set.
	 */
	boolean setPropertyValue(XValue value, IChangeData changeData);
	
	/**
	 * @return the source id of this property - also known as 'subject'
	 */
	XId getSourceEntityId();
	
}
