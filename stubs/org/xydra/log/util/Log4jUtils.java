/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.util;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * log4j 1.2 set-up helpers. JVM only.
 */
public class Log4jUtils {

	/**
	 * Once the program has set the system property app.root, loads /log4j-app.properties (the
	 * console, and a file under ${app.root}/logs). Else, if log4j found no configuration (the root
	 * logger has no appender), logs to the console at level WARN; an existing configuration is kept.
	 */
	public static void configureLog4j() {
		if (System.getProperty("app.root") != null) {
			LogManager.resetConfiguration();
			PropertyConfigurator.configure(Log4jUtils.class.getResource("/log4j-app.properties"));
			return;
		}
		Logger root = LogManager.getRootLogger();
		if (!root.getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
			root.setLevel(Level.WARN);
		}
	}

	public static void setRootLevel(final Level level) {
		LogManager.getRootLogger().setLevel(level);
	}

	/** Sets the level of the logger of the given class, which is named after the class */
	public static void setLevel(final Class<?> clazz, final Level level) {
		Logger.getLogger(clazz).setLevel(level);
	}
}
