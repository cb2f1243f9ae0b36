/*
 * An item set entity that wraps one XWritableObject together with its owning ItemSetXy.
 * Attributes, including change metadata such as creation date, source, creator and last modified,
 * are fields of that object, read and written through XydraUtils. Relations and properties are not
 * read from the object; they are looked up in the item set through its triple index and ItemSets
 * helpers, keyed by this entity's id. Identity is the object's XId: equals compares class and id,
 * and hashCode uses the id.
 */
package de.dalsano.itemset.impl.xydra;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasAttributes;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.XydraUtils;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.util.Iterator;
import java.util.Set;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.util.DumpUtilsBase;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.index.iterator.ITransformer;
import org.xydra.index.iterator.Iterators;

public abstract class EntityXy implements IEntity, IChangeData, IHasAttributes {

	/**
	 * Both references are transient, so Java serialization leaves them out.
	 */
	protected transient ItemSetXy itemSet;
	protected transient XWritableObject xobject;

	EntityXy(final ItemSetXy model, final XWritableObject object) {
		this.itemSet = model;
		this.xobject = object;
	}

	@Override
	public XId getId() {
		return this.xobject.getId();
	}

	public XAddress getAddress() {
		return this.xobject.getAddress();
	}

	public XWritableObject getXObject() {
		return this.xobject;
	}

	@Override
	public String toDebugString() {
		return "id= " + getId() + " xobject=" + this.xobject.toString();
	}

	@Override
	public String dump() {
		// The dump is produced by DumpUtilsBase as a side effect; the returned string is always
		// empty.
		DumpUtilsBase.dump("", this.xobject);
		return "";
	}

	// --creation metadata related--

	/**
	 * @param creationDateUTC UTC milliseconds
	 */
	public void setCreationDate(final long creationDateUTC) {
		setAttribute(VocabularyCModel.ATTRIBUTE_CREATION_DATE, XV.toValue(creationDateUTC));
	}

	public void setCreationSource(final String creationSource) {
		setAttribute(VocabularyCModel.ATTRIBUTE_CREATION_SOURCE, XV.toValue(creationSource));
	}

	public void setCreatedBy(final String createdBy) {
		// This has the same effect as setAttribute here, but it bypasses any subclass override of
		// setAttribute.
		XydraUtils.setFieldValue(this.xobject, VocabularyCModel.ATTRIBUTE_CREATED_BY, XV.toValue(createdBy));
	}

	protected void setLastModifiedToNow() {
		// This takes the current time in milliseconds from TimeProvider and stores it as the
		// last-modified attribute.
		final long now = TimeProvider.getCurrentTimeInMillis();
		setAttribute(VocabularyCModel.ATTRIBUTE_LAST_MODIFIED, XV.toValue(now));
	}

	// --basic field manipulating and reading xydra utils related---

	@Override
	public long getLastModifiedUTC() {
		return Attributes.getLongAttribute(this, VocabularyCModel.ATTRIBUTE_LAST_MODIFIED);
	}

	@Override
	public long getCreationDateUTC() {
		return Attributes.getLongAttribute(this, VocabularyCModel.ATTRIBUTE_CREATION_DATE);
	}

	@Override
	public IChangeData getChangeData() {
		return this;
	}

	@Override
	public String getCreationSource() {
		return Attributes.getStringAttribute(this, VocabularyCModel.ATTRIBUTE_CREATION_SOURCE);
	}

	@Override
	public String getCreatedBy() {
		return Attributes.getStringAttribute(this, VocabularyCModel.ATTRIBUTE_CREATED_BY);
	}

	public void setType(final VocabularyCModel.Type type) {
		// The enum constant's name is stored as a string, so renaming a constant changes the value
		// written from then on.
		Attributes.setStringAttribute(this, VocabularyCModel.ATTRIBUTE_TYPE, type.name());
	}

	protected boolean removeIdFromFieldIdSetValue(final XId fieldId, final XId removeId) {
		return XydraUtils.removeIdFromIdSetValue(this.xobject, fieldId, removeId);
	}

	protected void addIdToIdFieldSetValue(final XId fieldId, final XId addId) {
		XydraUtils.addIdToIdSetValue(this.xobject, fieldId, addId);
	}

	protected Iterator<XId> getFieldIdSetValue(final XId fieldId) {
		return XydraUtils.getIdSetValue(this.xobject, fieldId);
	}

	protected XId getFieldValueAsId(final XId id) {
		final XValue v = XydraUtils.getFieldValue(this.xobject, id);
		// The cast throws ClassCastException if the field holds a value that is not an XId; a null
		// value passes through.
		return (XId) v;
	}

	// --IHasAttributes methods--

	@Override
	public boolean setAttribute(final XId attributeId, final XValue attributeValue) {
		return XydraUtils.setFieldValue(this.xobject, attributeId, attributeValue);
	}

	@Override
	public XValue getAttribute(final XId attributeId) {
		return XydraUtils.getFieldValue(this.xobject, attributeId);

	}

	@Override
	public Iterator<XId> attributes() {
		// This iterates every field id of the object, including the metadata fields such as
		// creation date and last modified.
		return this.xobject.iterator();
	}

	@Override
	public Iterator<XId> relations() {
		// Relations are the predicates in the item set's triple index that have this entity's id
		// as subject.
		return this.itemSet.getTripleIndex().getPredicates_SXX(this.getId());
	}

	@Override
	public boolean hasRelated(final XId relationId, final XId targetId) {
		return ItemSets.hasRelated(this.itemSet, this.getId(), relationId, targetId);
	}

	@Override
	public Iterator<XId> getRelatedBy(final XId relationId) {
		return ItemSets.getRelatedBy(this.itemSet, this.getId(), relationId);
	}

	@Override
	public boolean setProperty(final XId propertyKey, final XValue propertyValue, final IChangeData changeData) {
		return ItemSets.setProperty(this.itemSet, this.getId(), propertyKey, propertyValue, changeData);
	}

	@Override
	public XValue getProperty(final XId propertyId) {
		return ItemSets.getPropertyValue(this.itemSet, this.getId(), propertyId);
	}

	@Override
	public Iterator<XId> properties() {
		final Set<IProperty> props = this.itemSet.getPropertiesFor(this.getId(), null);
		return Iterators.transform(props.iterator(), new ITransformer<IProperty, XId>() {

			@Override
			public XId transform(final IProperty property) {
				// This check runs only with assertions enabled; each property is expected to carry
				// a content value.
				assert property.getWritableContent().getContentValue() != null;
				return property.getPropertyKey();
			}
		});
	}

	/**
	 * The source's dates are copied only when positive: for example, a creation date of 0 leaves
	 * the existing creation date untouched. Creation source and creator are always overwritten
	 * with whatever the source returns.
	 */
	public void setEntityMetaData(final IChangeData entityMetaData) {
		// dates are only copied when positive
		final long creationDate = entityMetaData.getCreationDateUTC();
		if (creationDate > 0) {
			setCreationDate(creationDate);
		}
		setCreationSource(entityMetaData.getCreationSource());
		setCreatedBy(entityMetaData.getCreatedBy());
		final long lastModifiedDate = entityMetaData.getLastModifiedUTC();
		if (lastModifiedDate > 0) {
			// This writes the source's timestamp directly instead of calling setLastModifiedToNow,
			// which would replace it with the current time.
			setAttribute(VocabularyCModel.ATTRIBUTE_LAST_MODIFIED, XV.toValue(lastModifiedDate));
		}
	}

	// --obligatory little tools/utils

	@Override
	public int hashCode() {
		// This hashes on the id alone, which matches equals comparing ids.
		return this.xobject.getId().hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because getClass is compared, entities of different subclasses that share an id are not
		// equal.
		if (getClass() != obj.getClass())
			return false;
		final EntityXy other = (EntityXy) obj;
		return getId().equals(other.getId());
	}

	public IItemSet itemSet() {
		return this.itemSet;
	}
}
