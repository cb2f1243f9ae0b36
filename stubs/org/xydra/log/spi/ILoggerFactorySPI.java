/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.spi;

import org.xydra.log.api.Logger;

/**
 * A logging backend. GWT-translatable.
 */
public interface ILoggerFactorySPI {

	/**
	 * @param name usually the fully qualified name of a class
	 * @return the backend logger with that name
	 */
	Logger getLogger(String name);
}
