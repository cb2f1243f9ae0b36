/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless;

/**
 * A named parameter of a {@link Restless} route. Its value comes from a path variable of the same
 * name, else from the request parameter, else from the default value.
 */
public class RestlessParameter {

	final String name;
	final String defaultValue;
	final boolean isRequired;

	/**
	 * A required parameter: if the request has no value, the handler is not called.
	 * 
	 * @param name of the path variable or request parameter
	 */
	public RestlessParameter(final String name) {
		this.name = name;
		this.defaultValue = null;
		this.isRequired = true;
	}

	/**
	 * An optional parameter.
	 * 
	 * @param name of the path variable or request parameter
	 * @param defaultValue used if the request has no value; may be null
	 */
	public RestlessParameter(final String name, final String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.isRequired = false;
	}

}
