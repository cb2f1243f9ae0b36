/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.api;

/**
 * Logging facade. GWT-translatable.
 */
public interface Logger {

	/** Log levels, from the most verbose to the most severe. */
	enum Level {
		Trace, Debug, Info, Warn, Error
	}

	void trace(String msg);

	void trace(String msg, Throwable t);

	void debug(String msg);

	void debug(String msg, Throwable t);

	void info(String msg);

	void info(String msg, Throwable t);

	void warn(String msg);

	void warn(String msg, Throwable t);

	void error(String msg);

	void error(String msg, Throwable t);

	boolean isTraceEnabled();

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	boolean isErrorEnabled();

	/** Sets the level of this logger in the logging backend. */
	void setLevel(Level level);
}
