/*
 * Reads and writes one boolean field of a xydra object: getValue yields false unless the field
 * exists, holds a value and that value is true, and setValue creates the field on first use before
 * storing the value.
 */
package com.valtevex.common.shared.xydrautils.field;

import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableField;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XBooleanValue;
import org.xydra.base.value.XV;
import org.xydra.core.XX;

/**
 * A boolean field of a xydra object; a missing field reads as false.
 */
public class BooleanFieldProperty {

	private final XId fieldId;

	public BooleanFieldProperty(final String fieldId) {
		this.fieldId = XX.toId(fieldId);
	}

	public boolean getValue(final XReadableObject object) {
		final XReadableField field = object.getField(this.fieldId);
		// The cast throws ClassCastException if the field holds a non-boolean value.
		return field != null && field.getValue() != null && ((XBooleanValue) field.getValue()).contents();
	}

	public void setValue(final XId actorId, final XWritableObject object, final boolean value) {
		XWritableField field = object.getField(this.fieldId);
		if (field == null) {
			field = object.createField(this.fieldId);
		}
		field.setValue(XV.toValue(value));
	}

}
