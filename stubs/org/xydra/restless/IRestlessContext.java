/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The context of one request handled by {@link Restless}; handlers get it injected by type.
 */
public interface IRestlessContext {

	HttpServletRequest getRequest();

	/** @return an identifier unique to this request, e.g. for logs and error reports */
	String getRequestIdentifier();

	HttpServletResponse getResponse();

	Restless getRestless();

}
