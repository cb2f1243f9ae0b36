/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.impl.universal;

import org.xydra.conf.IConfig;
import org.xydra.conf.IConfigProvider;
import org.xydra.log.api.LoggerFactory;
import org.xydra.log.spi.ILoggerFactorySPI;

/**
 * Log defaults: the current logging backend is the default instance of {@link ILoggerFactorySPI}
 * (e.g. for bridging other logging systems to it). Log levels can be set with keys
 * {@link org.xydra.log.conf.LogConfTool#LOG_LEVEL_PREFIX}, which have no defaults.
 */
public class ConfParamsXydrdaUniversalLog implements IConfigProvider {

	@Override
	public void configureDefaults(final IConfig conf) {
		conf.setDefault(ILoggerFactorySPI.class, LoggerFactory.getLoggerFactorySPI(), false);
	}
}
