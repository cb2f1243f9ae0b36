/*
 * In-memory property: an entity that joins a source entity id and a property key to one value.
 * AbstractEntityMem.setProperty creates one per key and forwards each set to setPropertyValue,
 * whose boolean it returns as the change flag. The content object is separate from the value and
 * starts out wrapping a null value.
 */
package de.dalsano.itemset.impl.mem;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.impl.BrecNativeXydraValue;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IProperty;

import java.io.Serializable;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;
import org.xydra.base.value.impl.memory.MemoryNullValue;

public class PropertyMem extends AbstractEntityMem implements IProperty, Serializable {

	/**
	 * Null until the first setPropertyValue.
	 */
	private XValue value;
	private final XId key;
	private final XId sourceEntityId;
	
	/**
	 * Not updated by setPropertyValue, so the content and the value can differ.
	 */
	private final CWritableBrowserRenderableContent content = new BrecNativeXydraValue(new MemoryNullValue());

	public PropertyMem(ItemSetMem itemSet, XId id, XId sourceEntityId, XId key) {
		super(itemSet, id);
		this.sourceEntityId = sourceEntityId;
		this.key = key;
	}

	@Override
	public XValue getPropertyValue() {
		return this.value;
	}

	@Override
	public boolean setPropertyValue(XValue propertyValue, IChangeData entityMetaData) {
		// Traced: null to null is false, null to v is true, v to an equal v is false, and v to
		// null is true because equals(null) is false.
		boolean change = this.value==null && propertyValue!=null || this.value!=null && !this.value.equals(propertyValue);
		// Assigned even when unchanged, which keeps the value as passed.
		this.value = propertyValue;
		return change;
	}

	@Override
	public String toDebugString() {
		return "prop " + getId() + " key " + this.key + "=" + getPropertyValue();
	}

	@Override
	public XId getPropertyKey() {
	    return this.key;
	}

	@Override
	public XId getSourceEntityId() {
	    return this.sourceEntityId;
	}

	@Override
	public CWritableBrowserRenderableContent getWritableContent() {
		return content;
	}

	@Override
    public CBrowserRenderableContent getContent() {
		return content;
    }
}
