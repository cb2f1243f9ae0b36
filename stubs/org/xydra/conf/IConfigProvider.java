/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf;

/**
 * A module's set of configuration parameters; puts the module's defaults into a config.
 */
public interface IConfigProvider {

	/**
	 * @param conf to which the defaults of this module are added
	 */
	void configureDefaults(IConfig conf);

}
