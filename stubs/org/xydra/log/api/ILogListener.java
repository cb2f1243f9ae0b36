/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.api;

/**
 * Receives every message logged through {@link LoggerFactory} loggers, whatever the level of the
 * logger. GWT-translatable.
 */
public interface ILogListener {

	void trace(Logger log, String msg);

	void trace(Logger log, String msg, Throwable t);

	void debug(Logger log, String msg);

	void debug(Logger log, String msg, Throwable t);

	void info(Logger log, String msg);

	void info(Logger log, String msg, Throwable t);

	void warn(Logger log, String msg);

	void warn(Logger log, String msg, Throwable t);

	void error(Logger log, String msg);

	void error(Logger log, String msg, Throwable t);
}
