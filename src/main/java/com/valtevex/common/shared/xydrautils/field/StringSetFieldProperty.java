package com.valtevex.common.shared.xydrautils.field;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableField;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XStringSetValue;
import org.xydra.base.value.impl.memory.MemoryStringSetValue;
import org.xydra.core.XX;

/**
 * A set of strings in one field of a xydra object (a string-set value); a missing field reads as the
 * empty set.
 */
public class StringSetFieldProperty {

	private final XId fieldId;

	public StringSetFieldProperty(final String fieldId) {
		this.fieldId = XX.toId(fieldId);
	}

	/** @return a new mutable copy of the stored set; changes to it are not stored */
	public Set<String> getValue(final XReadableObject object) {
		final XReadableField field = object.getField(this.fieldId);
		if (field == null || field.getValue() == null) {
			return new LinkedHashSet<String>();
		}
		return ((XStringSetValue) field.getValue()).toSet();
	}

	public void addToCollection(final XId actorId, final XWritableObject object, final String value) {
		final Set<String> set = getValue(object);
		// The set is stored only when it changed. Adding a present string or removing an absent
		// one writes nothing and creates no field.
		if (set.add(value)) {
			store(object, set);
		}
	}

	public void removeFromCollection(final XId actorId, final XWritableObject object, final String value) {
		final Set<String> set = getValue(object);
		// Removing the last string stores an empty set and keeps the field, unlike clear.
		if (set.remove(value)) {
			store(object, set);
		}
	}

	/** Removes the field, i.e. empties the set. */
	public void clear(final XWritableObject object) {
		object.removeField(this.fieldId);
	}

	private void store(final XWritableObject object, final Set<String> set) {
		XWritableField field = object.getField(this.fieldId);
		if (field == null) {
			field = object.createField(this.fieldId);
		}
		field.setValue(new MemoryStringSetValue(set));
	}

}
