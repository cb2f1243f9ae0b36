/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf;

/**
 * Thrown by {@link IConfig} when a key or instance is missing or a value cannot be read as the
 * requested type.
 */
public class ConfigException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConfigException(final String message) {
		super(message);
	}

	public ConfigException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
