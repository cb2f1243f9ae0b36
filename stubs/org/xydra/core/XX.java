/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core;

import org.xydra.base.Base;
import org.xydra.base.XId;

/**
 * Shortcuts for {@link Base}. GWT-translatable.
 */
public class XX {

	/** @see Base#toId(String) */
	public static XId toId(final String s) {
		return Base.toId(s);
	}

	/** @see Base#createUniqueId() */
	public static XId createUniqueId() {
		return Base.createUniqueId();
	}

}
