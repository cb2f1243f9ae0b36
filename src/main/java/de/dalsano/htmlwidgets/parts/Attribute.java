package de.dalsano.htmlwidgets.parts;

/**
 * One name="value" pair of an element; the value may be extended later (e.g. more CSS classes).
 */
public class Attribute {

	public final String name;
	/**
	 * Public and not final, so whoever holds the attribute can change the value after creation.
	 */
	public String value;

	public Attribute(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

}
