package de.dalsano.velocity;

import javax.servlet.http.HttpServletRequest;

/**
 * The current request for templates, as $call: e.g. $call.requestURI, $call.queryString,
 * $call.parameterMap.
 */
public class ReflectiveHttpRequestContextEntry extends ReflectiveContextEntry {
	
	/**
	 * Each property maps to a request getter, e.g. requestURI to getRequestURI().
	 */
	public ReflectiveHttpRequestContextEntry(final HttpServletRequest req) {
		super(req);
	}
	
}
