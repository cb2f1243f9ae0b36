/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.impl.universal;

import org.xydra.log.api.LoggerFactory;
import org.xydra.log.impl.jul.JulLoggerFactory;
import org.xydra.log.impl.log4j.Log4jLoggerFactory;
import org.xydra.log.spi.ILoggerFactorySPI;

/**
 * Chooses a logging backend for the JVM: log4j if it is on the classpath, java.util.logging
 * otherwise.
 */
public class UniversalLogger {

	public static void activate() {
		ILoggerFactorySPI spi;
		try {
			Class.forName("org.apache.log4j.Logger");
			spi = new Log4jLoggerFactory();
		} catch (ClassNotFoundException e) {
			spi = new JulLoggerFactory();
		}
		LoggerFactory.setLoggerFactorySPI(spi, UniversalLogger.class.getSimpleName());
	}
}
