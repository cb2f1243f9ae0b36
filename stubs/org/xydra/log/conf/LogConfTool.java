/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.conf;

import org.xydra.conf.IConfig;
import org.xydra.conf.annotations.ConfDoc;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.log.spi.ILoggerFactorySPI;

/**
 * Applies log levels from the global config to the current logging backend.
 */
public class LogConfTool {

	@ConfDoc("Prefix of keys 'log.<loggerName>' (logger name = full class name) whose value is a log level: "
			+ "Trace, Debug, Info, Warn or Error (any case)")
	public static final String LOG_LEVEL_PREFIX = "log.";

	private static final Logger log = LoggerFactory.getLogger(LogConfTool.class);

	/** Sets the level of each logger named in a key 'log.<loggerName>' of Env.get().conf() */
	public static void applyLogConf() {
		IConfig conf = Env.get().conf();
		ILoggerFactorySPI spi = LoggerFactory.getLoggerFactorySPI();
		for (String key : conf.getDefinedKeys()) {
			if (!key.startsWith(LOG_LEVEL_PREFIX)) {
				continue;
			}
			String levelName = conf.getString(key);
			Logger.Level level = null;
			for (Logger.Level l : Logger.Level.values()) {
				if (l.name().equalsIgnoreCase(levelName.trim())) {
					level = l;
				}
			}
			if (level == null) {
				log.warn("Ignoring unknown log level '" + levelName + "' in config key '" + key + "'");
			} else {
				spi.getLogger(key.substring(LOG_LEVEL_PREFIX.length())).setLevel(level);
			}
		}
	}
}
