package com.valtevex.common.shared.xydrautils.field;

/**
 * An integer field of a xydra object; a missing field reads as 0.
 */
public class XIntegerFieldProperty extends FieldProperty<Integer> {

	/**
	 * This also reads 0 after setValue(null), which removes the field.
	 */
	public XIntegerFieldProperty(final String fieldId) {
		super(fieldId, Integer.class);
	}

}
