/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.api;

import java.util.ArrayList;
import java.util.List;

import org.xydra.log.impl.jul.JulLoggerFactory;
import org.xydra.log.spi.ILoggerFactorySPI;

/**
 * Hands out loggers that write to the current backend ({@link ILoggerFactorySPI}, by default
 * java.util.logging) and pass every message to all registered {@link ILogListener}s.
 * 
 * Loggers are usually created in static initialisers, before a backend is chosen; so each logger
 * looks up its backend logger again whenever the backend has changed. GWT-translatable.
 */
public class LoggerFactory {

	private static volatile ILoggerFactorySPI spi = new JulLoggerFactory();

	/** Replaced as a whole on each change, so loggers can iterate it without locking. */
	private static volatile List<ILogListener> listeners = new ArrayList<ILogListener>();

	public static Logger getLogger(final Class<?> clazz) {
		return new ListeningLogger(clazz.getName());
	}

	public static ILoggerFactorySPI getLoggerFactorySPI() {
		return spi;
	}

	/**
	 * @param loggerFactorySPI the backend for all loggers, including those created before
	 * @param who names the code that sets the backend, for the log
	 */
	public static void setLoggerFactorySPI(final ILoggerFactorySPI loggerFactorySPI, final String who) {
		spi = loggerFactorySPI;
		getLogger(LoggerFactory.class).trace("Logging backend set to " + loggerFactorySPI.getClass().getName()
				+ " by " + who);
	}

	/** @param listener receives every message logged from now on */
	public static synchronized void addLogListener(final ILogListener listener) {
		List<ILogListener> copy = new ArrayList<ILogListener>(listeners);
		copy.add(listener);
		listeners = copy;
	}

	/** A backend logger together with the backend it came from */
	private static final class Binding {
		final ILoggerFactorySPI spi;
		final Logger logger;

		Binding(final ILoggerFactorySPI spi, final Logger logger) {
			this.spi = spi;
			this.logger = logger;
		}
	}

	private static final class ListeningLogger implements Logger {

		private final String name;

		private Binding binding;

		ListeningLogger(final String name) {
			this.name = name;
		}

		private Logger backend() {
			ILoggerFactorySPI current = spi;
			Binding b = this.binding;
			if (b == null || b.spi != current) {
				b = new Binding(current, current.getLogger(this.name));
				this.binding = b;
			}
			return b.logger;
		}

		@Override
		public void trace(final String msg) {
			backend().trace(msg);
			for (ILogListener l : listeners) {
				l.trace(this, msg);
			}
		}

		@Override
		public void trace(final String msg, final Throwable t) {
			backend().trace(msg, t);
			for (ILogListener l : listeners) {
				l.trace(this, msg, t);
			}
		}

		@Override
		public void debug(final String msg) {
			backend().debug(msg);
			for (ILogListener l : listeners) {
				l.debug(this, msg);
			}
		}

		@Override
		public void debug(final String msg, final Throwable t) {
			backend().debug(msg, t);
			for (ILogListener l : listeners) {
				l.debug(this, msg, t);
			}
		}

		@Override
		public void info(final String msg) {
			backend().info(msg);
			for (ILogListener l : listeners) {
				l.info(this, msg);
			}
		}

		@Override
		public void info(final String msg, final Throwable t) {
			backend().info(msg, t);
			for (ILogListener l : listeners) {
				l.info(this, msg, t);
			}
		}

		@Override
		public void warn(final String msg) {
			backend().warn(msg);
			for (ILogListener l : listeners) {
				l.warn(this, msg);
			}
		}

		@Override
		public void warn(final String msg, final Throwable t) {
			backend().warn(msg, t);
			for (ILogListener l : listeners) {
				l.warn(this, msg, t);
			}
		}

		@Override
		public void error(final String msg) {
			backend().error(msg);
			for (ILogListener l : listeners) {
				l.error(this, msg);
			}
		}

		@Override
		public void error(final String msg, final Throwable t) {
			backend().error(msg, t);
			for (ILogListener l : listeners) {
				l.error(this, msg, t);
			}
		}

		@Override
		public boolean isTraceEnabled() {
			return backend().isTraceEnabled();
		}

		@Override
		public boolean isDebugEnabled() {
			return backend().isDebugEnabled();
		}

		@Override
		public boolean isInfoEnabled() {
			return backend().isInfoEnabled();
		}

		@Override
		public boolean isWarnEnabled() {
			return backend().isWarnEnabled();
		}

		@Override
		public boolean isErrorEnabled() {
			return backend().isErrorEnabled();
		}

		@Override
		public void setLevel(final Level level) {
			backend().setLevel(level);
		}

		@Override
		public String toString() {
			return this.name;
		}
	}
}
