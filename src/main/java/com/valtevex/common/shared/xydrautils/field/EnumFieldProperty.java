package com.valtevex.common.shared.xydrautils.field;

import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableObject;
import org.xydra.base.rmof.XWritableObject;

/**
 * An enum field of a xydra object, stored by the name of the constant (so renaming a constant
 * orphans stored values).
 * 
 * @param <E> the enum
 */
public class EnumFieldProperty<E extends Enum<E>> {

	private final FieldProperty<String> names;

	private final Class<E> enumClass;

	public EnumFieldProperty(final String fieldId, final Class<E> enumClass) {
		this.names = new FieldProperty<String>(fieldId, String.class);
		this.enumClass = enumClass;
	}

	/**
	 * @return the constant, or null if none is stored
	 * @throws IllegalArgumentException if the stored name is no constant of the enum
	 */
	public E getValue(final XReadableObject object) {
		final String name = this.names.getValue(object);
		// The lookup is by the exact, case-sensitive name, so a stored "RED" does not match a
		// constant Red.
		return name == null ? null : Enum.valueOf(this.enumClass, name);
	}

	/** @param value null removes the field */
	public void setValue(final XId actorId, final XWritableObject object, final E value) {
		// name() is stored, not toString(), so an overridden toString does not change what is
		// stored.
		this.names.setValue(actorId, object, value == null ? null : value.name());
	}

}
