package com.valtevex.common.server.util;

import org.xydra.index.query.Pair;
import org.xydra.sharedutils.URLUtils;

public class UrlUtils {

	/**
	 * @param arrayOfParamPairs
	 *            pairs of parameter name and value; values are URL-encoded.
	 *            Pairs that are null or have a null value are skipped. Null is
	 *            allowed as well.
	 * @return A URL query string including the leading '?', or an
	 *         empty string ("") if there are no parameters
	 */
	@SafeVarargs
	public static String toQueryString(Pair<String, String>... arrayOfParamPairs) {
		// Example: ("a","x y"), null, ("b",null), ("c","1") gives "?a=x+y&c=1" or "?a=x%20y&c=1",
		// depending on the encoder.
		StringBuffer url = new StringBuffer();
		boolean isQueryStringEmpty = true;
		if (arrayOfParamPairs != null) {
			for (int i = 0; i < arrayOfParamPairs.length; i++) {
				Pair<String, String> pair = arrayOfParamPairs[i];
				// Skipped pairs do not set the flag, so the first pair actually written still gets
				// the leading '?'.
				if (pair == null || pair.getSecond() == null)
					continue;

				// if no parameter was added yet
				if (isQueryStringEmpty) {
					url.append("?");
				} else {
					url.append("&");
				}
				assert pair.getFirst() != null;
				assert pair.getSecond() != null : "second null in pair with first=" + pair.getFirst();
				// Only values are encoded; names are appended as they are.
				url.append(pair.getFirst()).append("=").append(URLUtils.encode(pair.getSecond()));

				isQueryStringEmpty = false;
			}
		}
		return url.toString();
	}

}
