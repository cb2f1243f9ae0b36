/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.impl.log4j;

import org.apache.log4j.Level;
import org.xydra.log.api.Logger;
import org.xydra.log.spi.ILoggerFactorySPI;

/**
 * log4j 1.2 backend. JVM only.
 */
public class Log4jLoggerFactory implements ILoggerFactorySPI {

	@Override
	public Logger getLogger(final String name) {
		return new Log4jLogger(org.apache.log4j.Logger.getLogger(name));
	}

	private static Level toLog4j(final Logger.Level level) {
		switch (level) {
		case Trace:
			return Level.TRACE;
		case Debug:
			return Level.DEBUG;
		case Info:
			return Level.INFO;
		case Warn:
			return Level.WARN;
		default:
			return Level.ERROR;
		}
	}

	private static final class Log4jLogger implements Logger {

		private final org.apache.log4j.Logger log4j;

		Log4jLogger(final org.apache.log4j.Logger log4j) {
			this.log4j = log4j;
		}

		@Override
		public void trace(final String msg) {
			this.log4j.trace(msg);
		}

		@Override
		public void trace(final String msg, final Throwable t) {
			this.log4j.trace(msg, t);
		}

		@Override
		public void debug(final String msg) {
			this.log4j.debug(msg);
		}

		@Override
		public void debug(final String msg, final Throwable t) {
			this.log4j.debug(msg, t);
		}

		@Override
		public void info(final String msg) {
			this.log4j.info(msg);
		}

		@Override
		public void info(final String msg, final Throwable t) {
			this.log4j.info(msg, t);
		}

		@Override
		public void warn(final String msg) {
			this.log4j.warn(msg);
		}

		@Override
		public void warn(final String msg, final Throwable t) {
			this.log4j.warn(msg, t);
		}

		@Override
		public void error(final String msg) {
			this.log4j.error(msg);
		}

		@Override
		public void error(final String msg, final Throwable t) {
			this.log4j.error(msg, t);
		}

		@Override
		public boolean isTraceEnabled() {
			return this.log4j.isTraceEnabled();
		}

		@Override
		public boolean isDebugEnabled() {
			return this.log4j.isDebugEnabled();
		}

		@Override
		public boolean isInfoEnabled() {
			return this.log4j.isInfoEnabled();
		}

		@Override
		public boolean isWarnEnabled() {
			return this.log4j.isEnabledFor(org.apache.log4j.Level.WARN);
		}

		@Override
		public boolean isErrorEnabled() {
			return this.log4j.isEnabledFor(org.apache.log4j.Level.ERROR);
		}

		@Override
		public void setLevel(final Logger.Level level) {
			this.log4j.setLevel(toLog4j(level));
		}
	}
}
