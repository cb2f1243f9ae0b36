package com.valtevex.common.shared.xydrautils.field;

import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableField;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XIntegerValue;
import org.xydra.base.value.XLongValue;
import org.xydra.base.value.XStringValue;
import org.xydra.base.value.XValue;
import org.xydra.base.value.XValueJavaUtils;
import org.xydra.core.XX;

/**
 * Typed access to one field of a xydra object. Supported types: String, Long, Integer and XId. A
 * missing field reads as null, except for Long and Integer, which read as 0 (callers unbox them).
 * 
 * @param <T> the Java type of the value
 */
public class FieldProperty<T> {

	private final XId fieldId;

	private final Class<T> type;

	public FieldProperty(final String fieldId, final Class<T> type) {
		this.fieldId = XX.toId(fieldId);
		this.type = type;
	}

	/**
	 * @return the value of the field, null (0 for numbers) if the field or its value is missing
	 * @throws ClassCastException if the stored value has another type
	 */
	@SuppressWarnings("unchecked")
	public T getValue(final XReadableObject object) {
		final XReadableField field = object.getField(this.fieldId);
		final XValue value = field == null ? null : field.getValue();
		// Numbers are tested before the null check, so a missing field gives 0 rather than a null
		// that would fail on unboxing.
		if (this.type == Long.class) {
			return (T) (value == null ? Long.valueOf(0) : Long.valueOf(((XLongValue) value).contents()));
		} else if (this.type == Integer.class) {
			return (T) (value == null ? Integer.valueOf(0) : Integer.valueOf(((XIntegerValue) value).contents()));
		} else if (value == null) {
			return null;
		} else if (this.type == String.class) {
			return (T) ((XStringValue) value).contents();
		}
		// For other types the stored XValue is returned as it is. The cast is unchecked, so a
		// wrong T fails only where the caller uses the result.
		return (T) value;
	}

	/**
	 * Sets the value; null removes the field.
	 * 
	 * @param actorId who makes the change (the object records it, if at all)
	 */
	public void setValue(final XId actorId, final XWritableObject object, final T value) {
		// Because null removes the field, setting null on a Long or Integer property reads back as
		// 0.
		if (value == null) {
			object.removeField(this.fieldId);
			return;
		}
		XWritableField field = object.getField(this.fieldId);
		if (field == null) {
			field = object.createField(this.fieldId);
		}
		// XValueJavaUtils.toValue picks the xydra value type from the Java type of value.
		field.setValue(XValueJavaUtils.toValue(value));
	}

}
