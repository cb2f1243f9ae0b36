/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.impl.jul;

import java.util.logging.Level;

import org.xydra.log.api.Logger;
import org.xydra.log.spi.ILoggerFactorySPI;

/**
 * java.util.logging backend: Trace = FINEST, Debug = FINE, Info = INFO, Warn = WARNING, Error =
 * SEVERE. GWT-translatable (GWT emulates java.util.logging).
 */
public class JulLoggerFactory implements ILoggerFactorySPI {

	@Override
	public Logger getLogger(final String name) {
		return new JulLogger(java.util.logging.Logger.getLogger(name));
	}

	private static Level toJul(final Logger.Level level) {
		switch (level) {
		case Trace:
			return Level.FINEST;
		case Debug:
			return Level.FINE;
		case Info:
			return Level.INFO;
		case Warn:
			return Level.WARNING;
		default:
			return Level.SEVERE;
		}
	}

	private static final class JulLogger implements Logger {

		private final java.util.logging.Logger jul;

		JulLogger(final java.util.logging.Logger jul) {
			this.jul = jul;
		}

		@Override
		public void trace(final String msg) {
			this.jul.log(java.util.logging.Level.FINEST, msg);
		}

		@Override
		public void trace(final String msg, final Throwable t) {
			this.jul.log(java.util.logging.Level.FINEST, msg, t);
		}

		@Override
		public void debug(final String msg) {
			this.jul.log(java.util.logging.Level.FINE, msg);
		}

		@Override
		public void debug(final String msg, final Throwable t) {
			this.jul.log(java.util.logging.Level.FINE, msg, t);
		}

		@Override
		public void info(final String msg) {
			this.jul.log(java.util.logging.Level.INFO, msg);
		}

		@Override
		public void info(final String msg, final Throwable t) {
			this.jul.log(java.util.logging.Level.INFO, msg, t);
		}

		@Override
		public void warn(final String msg) {
			this.jul.log(java.util.logging.Level.WARNING, msg);
		}

		@Override
		public void warn(final String msg, final Throwable t) {
			this.jul.log(java.util.logging.Level.WARNING, msg, t);
		}

		@Override
		public void error(final String msg) {
			this.jul.log(java.util.logging.Level.SEVERE, msg);
		}

		@Override
		public void error(final String msg, final Throwable t) {
			this.jul.log(java.util.logging.Level.SEVERE, msg, t);
		}

		@Override
		public boolean isTraceEnabled() {
			return this.jul.isLoggable(java.util.logging.Level.FINEST);
		}

		@Override
		public boolean isDebugEnabled() {
			return this.jul.isLoggable(java.util.logging.Level.FINE);
		}

		@Override
		public boolean isInfoEnabled() {
			return this.jul.isLoggable(java.util.logging.Level.INFO);
		}

		@Override
		public boolean isWarnEnabled() {
			return this.jul.isLoggable(java.util.logging.Level.WARNING);
		}

		@Override
		public boolean isErrorEnabled() {
			return this.jul.isLoggable(java.util.logging.Level.SEVERE);
		}

		@Override
		public void setLevel(final Logger.Level level) {
			this.jul.setLevel(toJul(level));
		}
	}
}
