/*
 * Forwards every Velocity LogChute call to a single xydra Logger named org.apache.velocity, taken
 * from the factory when the object is built. The two log methods and isLevelEnabled share one
 * level mapping: trace, debug, info and warn go to the matching logger method, and any other level
 * goes to error.
 */
package de.dalsano.velocity;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;
import org.xydra.log.api.Logger;
import org.xydra.log.spi.ILoggerFactorySPI;

/**
 * Sends Velocity's log to the xydra logger 'org.apache.velocity'.
 */
public class Velocity2XydraLogger implements LogChute {
	
	private final Logger log;
	
	public Velocity2XydraLogger(final ILoggerFactorySPI loggerFactory) {
		// The name is fixed, so all Velocity output lands under one logger, whatever
		// RuntimeServices later passes to init.
		this.log = loggerFactory.getLogger("org.apache.velocity");
	}
	
	/** The logger is ready since construction. */
	@Override
	public void init(final RuntimeServices rs) {
	}
	
	@Override
	public void log(final int level, final String message) {
		switch(level) {
		case TRACE_ID:
			this.log.trace(message);
			break;
		case DEBUG_ID:
			this.log.debug(message);
			break;
		case INFO_ID:
			this.log.info(message);
			break;
		case WARN_ID:
			this.log.warn(message);
			break;
		// This catches ERROR_ID and also any unknown level, so a level of 99 is logged as an error
		// instead of being dropped.
		default:
			this.log.error(message);
		}
	}
	
	@Override
	public void log(final int level, final String message, final Throwable t) {
		switch(level) {
		case TRACE_ID:
			this.log.trace(message, t);
			break;
		case DEBUG_ID:
			this.log.debug(message, t);
			break;
		case INFO_ID:
			this.log.info(message, t);
			break;
		case WARN_ID:
			this.log.warn(message, t);
			break;
		default:
			this.log.error(message, t);
		}
	}
	
	@Override
	public boolean isLevelEnabled(final int level) {
		// This uses the same mapping as log(), so a level reported as enabled is the level that
		// log() writes to.
		switch(level) {
		case TRACE_ID:
			return this.log.isTraceEnabled();
		case DEBUG_ID:
			return this.log.isDebugEnabled();
		case INFO_ID:
			return this.log.isInfoEnabled();
		case WARN_ID:
			return this.log.isWarnEnabled();
		default:
			return this.log.isErrorEnabled();
		}
	}
	
}
