package de.dalsano.json;

import org.xydra.core.serialize.json.JSONException;

/**
 * Encodes numbers and strings as JSON literals.
 */
class JsonCodec {
	
	/**
	 * @return the number as a JSON number literal
	 * @throws JSONException for NaN and infinite values, which JSON cannot express
	 */
	static String numberToString(final Number number) throws JSONException {
		if(number instanceof Double && (((Double)number).isNaN() || ((Double)number).isInfinite())
		        || number instanceof Float && (((Float)number).isNaN() || ((Float)number).isInfinite())) {
			throw new JSONException("JSON does not allow non-finite numbers: " + number);
		}
		return number.toString();
	}
	
	/**
	 * @return the string in double quotes, with quote, backslash and control characters escaped
	 */
	static String quote(final String s) {
		final StringBuilder b = new StringBuilder(s.length() + 2);
		b.append('"');
		for(int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch(c) {
			case '"':
				b.append("\\\"");
				break;
			case '\\':
				b.append("\\\\");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			case '\b':
				b.append("\\b");
				break;
			case '\f':
				b.append("\\f");
				break;
			default:
				if(c < 0x20) {
					final String hex = Integer.toHexString(c);
					b.append("\\u0000", 0, 6 - hex.length()).append(hex);
				} else {
					b.append(c);
				}
			}
		}
		return b.append('"').toString();
	}
}
