package de.dalsano.texthtml.css;

/**
 * CSS helpers.
 */
public class CssTool {

	/**
	 * @param classes
	 * @param extra one more class, appended last
	 * @return the value of an HTML class attribute, e.g. ({"a", "b"}, "value") gives "a b value"
	 */
	public static String toCssClassString(final String[] classes, final String extra) {
		// Each class gets a trailing space; with no classes the result is just extra.
		StringBuilder b = new StringBuilder();
		for (String c : classes) {
			b.append(c).append(' ');
		}
		return b.append(extra).toString();
	}

}
