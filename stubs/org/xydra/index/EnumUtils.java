/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

/**
 * Lenient enum lookup.
 */
public class EnumUtils {

	/**
	 * @return the constant of the enum with the given name, or null if the name is null or no
	 *         constant has it
	 */
	public static <T extends Enum<T>> T valueOf(final Class<T> enumClass, final String name) {
		for (final T t : enumClass.getEnumConstants()) {
			if (t.name().equals(name)) {
				return t;
			}
		}
		return null;
	}
}
