package com.valtevex.common.shared.xydrautils;

import org.xydra.base.XId;

/** Small library of Xydra conventions. */
public class XydraConventions {
	
	/**
	 * @return TRUE if the given {@link XId} is an internal identifier by
	 *         starting with '_'.
	 */
	public static boolean isInternal(XId id) {
		// Relies on toString giving the raw id; an id starting with '_' is internal.
		return id.toString().startsWith("_");
	}
}
