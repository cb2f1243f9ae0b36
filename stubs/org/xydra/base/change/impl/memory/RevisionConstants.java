/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change.impl.memory;

/**
 * Special (negative) revision numbers used as command results. GWT-translatable.
 */
public class RevisionConstants {

	/** result of a command that could not be executed */
	public static final long COMMAND_FAILED = -1;

	/** result of a command that succeeded without changing anything */
	public static final long NOTHING_CHANGED = -2;

	/**
	 * @return the name of the constant with that number, or the number itself, e.g. "-1" gives
	 *         "COMMAND_FAILED", "7" gives "7"
	 */
	public static String getName(final long rev) {
		if (rev == COMMAND_FAILED) {
			return "COMMAND_FAILED";
		}
		if (rev == NOTHING_CHANGED) {
			return "NOTHING_CHANGED";
		}
		return String.valueOf(rev);
	}

}
