package de.dalsano.memspace;

import java.lang.reflect.Field;

/**
 * A link to a class field.
 */
final class ClassFieldLink implements ILink {

	private final Field field;

	/**
	 * Constructor.
	 * 
	 * @param f
	 *            the field this link points to.
	 */
	ClassFieldLink(final Field f) {

		this.field = f;
	}

	/**
	 * The node takes the name of the field that holds the reference.
	 */
	@Override
	public String name() {

		return ObjectProfiler.fieldName(this.field, false);
	}
}
