/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.env;

import org.xydra.conf.IConfig;
import org.xydra.conf.impl.MemoryConfig;

/**
 * Holds the one global {@link IEnvironment} with its in-memory config. GWT-translatable.
 */
public class Env {

	private static IEnvironment instance;

	/**
	 * @return the global environment, created on first use
	 */
	public static IEnvironment get() {
		if (instance == null) {
			final IConfig conf = new MemoryConfig();
			instance = new IEnvironment() {

				@Override
				public IConfig conf() {
					return conf;
				}
			};
		}
		return instance;
	}

	/**
	 * Drop the global environment; the next {@link #get()} starts with an empty config.
	 */
	public static void reset() {
		instance = null;
	}

}
