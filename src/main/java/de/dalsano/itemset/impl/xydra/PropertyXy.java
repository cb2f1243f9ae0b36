/*
 * Wraps a Xydra object as a property. Its value is stored as the entity's content, and its source
 * entity id and key are stored in the object's subject and predicate fields. create also marks the
 * type as property, while wrap only wraps.
 */
package de.dalsano.itemset.impl.xydra;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasContent;
import de.dalsano.cmodel.fact.IHasWritableContent;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.XydraUtils;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.VocabularyItemSet;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XValue;

public class PropertyXy extends AbstractContentEntityXy implements IProperty,
		CBrowserRenderableContent, IHasContent, IHasWritableContent {

	/**
	 * Package-private, so outside this package properties are made through create or wrap.
	 */
	PropertyXy(ItemSetXy model, XWritableObject object) {
		super(model, object);
	}

	/**
	 * Wrap the given object as an {@link IProperty} and mark its type as
	 * property.
	 */
	public static PropertyXy create(ItemSetXy itemModelXy, XWritableObject o) {
		PropertyXy prop = wrap(itemModelXy, o);
		prop.setType(VocabularyCModel.Type.Property);
		return prop;
	}

	public static PropertyXy wrap(ItemSetXy itemModelXy, XWritableObject o) {
		PropertyXy prop = new PropertyXy(itemModelXy, o);
		return prop;
	}

	@Override
	public XValue getPropertyValue() {
		return getContent().getContentValue();
	}

	@Override
	public boolean setPropertyValue(XValue value, IChangeData changeData) {
		// The content takes the last creation or modified date from the change data as its date.
		boolean changes = getWritableContent().setContent(value,
				ChangeDatas.getLastCreationOrModifiedDate(changeData));
		// Entity metadata is updated only when the content really changed, so setting the same
		// value again leaves it as it was.
		if (changes) {
			// also update the entity meta data
			setEntityMetaData(changeData);
		}
		return changes;
	}

	@Override
	public XId getSourceEntityId() {
		return getFieldValueAsId(VocabularyItemSet.PROP_STMT_SUBJECT);
	}

	@Override
	public XId getPropertyKey() {
		return getFieldValueAsId(VocabularyItemSet.PROP_STMT_PREDICATE);
	}

	public void setSourceEntityId(XId sourceEntityId) {
		// A null source entity id is rejected only when assertions are enabled; setPropertyKey has
		// no such check.
		assert sourceEntityId != null;
		XydraUtils.setFieldValue(getXObject(), VocabularyItemSet.PROP_STMT_SUBJECT, sourceEntityId);
	}

	public void setPropertyKey(XId propertyKey) {
		XydraUtils.setFieldValue(getXObject(), VocabularyItemSet.PROP_STMT_PREDICATE, propertyKey);
	}

}
