/*
 * Stand-in for the Google Analytics log sink: it SENDS NOTHING. Google Analytics is an outside
 * service that is not rebuilt here; this class only lets the project's code that registers the
 * listener run. Log messages carrying "GA?category=..&action=.." stay in the ordinary log.
 */
package de.dalsano.googleanalytics.logsink;

import org.xydra.log.api.ILogListener;
import org.xydra.log.api.Logger;

/**
 * Log listener that would report log messages with a "GA?" query part as Google Analytics events
 * of the given property; as a stand-in it ignores every message.
 */
public class GALogListener implements ILogListener {

	private final String uaCode;
	private final String domain;

	/**
	 * @param uaCode Google Analytics property, e.g. "UA-12345-1"
	 * @param domain the domain the events would be reported for
	 */
	public GALogListener(final String uaCode, final String domain) {
		this.uaCode = uaCode;
		this.domain = domain;
	}

	@Override
	public String toString() {
		return "GALogListener stand-in (sends nothing) for " + this.uaCode + " on " + this.domain;
	}

	@Override
	public void trace(final Logger log, final String msg) {
	}

	@Override
	public void trace(final Logger log, final String msg, final Throwable t) {
	}

	@Override
	public void debug(final Logger log, final String msg) {
	}

	@Override
	public void debug(final Logger log, final String msg, final Throwable t) {
	}

	@Override
	public void info(final Logger log, final String msg) {
	}

	@Override
	public void info(final Logger log, final String msg, final Throwable t) {
	}

	@Override
	public void warn(final Logger log, final String msg) {
	}

	@Override
	public void warn(final Logger log, final String msg, final Throwable t) {
	}

	@Override
	public void error(final Logger log, final String msg) {
	}

	@Override
	public void error(final Logger log, final String msg, final Throwable t) {
	}

}
