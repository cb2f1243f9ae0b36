/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.env;

import org.xydra.conf.IConfig;

/**
 * The environment an application runs in.
 */
public interface IEnvironment {

	/**
	 * @return the configuration of this environment
	 */
	IConfig conf();

}
