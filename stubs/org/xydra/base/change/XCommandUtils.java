/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

import org.xydra.base.change.impl.memory.RevisionConstants;

/**
 * Interprets the result codes of executing a command: the new revision number if something
 * changed, {@link RevisionConstants#NOTHING_CHANGED} or {@link RevisionConstants#COMMAND_FAILED}.
 * GWT-translatable.
 */
public class XCommandUtils {

	/** @return true unless the command failed */
	public static boolean success(final long result) {
		return result != RevisionConstants.COMMAND_FAILED;
	}

	/** @return true if the command changed the model */
	public static boolean changedSomething(final long result) {
		return result >= 0;
	}

}
