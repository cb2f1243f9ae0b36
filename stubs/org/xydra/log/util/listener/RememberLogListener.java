/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.log.util.listener;

import org.xydra.log.api.ILogListener;
import org.xydra.log.api.Logger;
import org.xydra.log.util.SharedExceptionUtils;

/**
 * Remembers all log messages at or above a given level, e.g. to attach them to error reports.
 * GWT-translatable.
 */
public class RememberLogListener implements ILogListener {

	private final Logger.Level minLevel;

	private final StringBuilder logs = new StringBuilder();

	/** @param minLevel messages below this level are ignored */
	public RememberLogListener(final Logger.Level minLevel) {
		this.minLevel = minLevel;
	}

	/** @return all remembered messages, one per line, with stack traces */
	public synchronized String getLogs() {
		return this.logs.toString();
	}

	private synchronized void remember(final Logger.Level level, final Logger log, final String msg,
			final Throwable t) {
		if (level.compareTo(this.minLevel) < 0) {
			return;
		}
		this.logs.append(level.name().toUpperCase()).append(" ").append(log).append(": ").append(msg)
				.append("\n");
		if (t != null) {
			this.logs.append(SharedExceptionUtils.toString(t));
		}
	}

	@Override
	public void trace(final Logger log, final String msg) {
		remember(Logger.Level.Trace, log, msg, null);
	}

	@Override
	public void trace(final Logger log, final String msg, final Throwable t) {
		remember(Logger.Level.Trace, log, msg, t);
	}

	@Override
	public void debug(final Logger log, final String msg) {
		remember(Logger.Level.Debug, log, msg, null);
	}

	@Override
	public void debug(final Logger log, final String msg, final Throwable t) {
		remember(Logger.Level.Debug, log, msg, t);
	}

	@Override
	public void info(final Logger log, final String msg) {
		remember(Logger.Level.Info, log, msg, null);
	}

	@Override
	public void info(final Logger log, final String msg, final Throwable t) {
		remember(Logger.Level.Info, log, msg, t);
	}

	@Override
	public void warn(final Logger log, final String msg) {
		remember(Logger.Level.Warn, log, msg, null);
	}

	@Override
	public void warn(final Logger log, final String msg, final Throwable t) {
		remember(Logger.Level.Warn, log, msg, t);
	}

	@Override
	public void error(final Logger log, final String msg) {
		remember(Logger.Level.Error, log, msg, null);
	}

	@Override
	public void error(final Logger log, final String msg, final Throwable t) {
		remember(Logger.Level.Error, log, msg, t);
	}
}
