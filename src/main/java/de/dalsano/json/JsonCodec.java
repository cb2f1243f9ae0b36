package de.dalsano.json;

import org.json.JSONObject;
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
		// Only Double and Float can hold NaN or infinity; other Number types go straight to
		// toString().
		if(number instanceof Double && (((Double)number).isNaN() || ((Double)number).isInfinite())
		        || number instanceof Float && (((Float)number).isNaN() || ((Float)number).isInfinite())) {
			throw new JSONException("JSON does not allow non-finite numbers: " + number);
		}
		// Java's toString() of a finite number is a valid JSON literal, e.g. 1e10 gives "1.0E10"
		// and 42 gives "42".
		return number.toString();
	}
	
	/**
	 * @return the string in double quotes, with quote, backslash and control characters escaped
	 */
	static String quote(final String s) {
		return JSONObject.quote(s);
	}
}
