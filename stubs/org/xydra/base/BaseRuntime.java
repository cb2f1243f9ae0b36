/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base;

import org.xydra.base.id.MemoryStringIDProvider;

/**
 * Holds the global {@link XIdProvider} used by {@link Base}; a {@link MemoryStringIDProvider}
 * until another one is set. GWT-translatable.
 */
public class BaseRuntime {

	private static XIdProvider idProvider = new MemoryStringIDProvider();

	public static XIdProvider getIDProvider() {
		return idProvider;
	}

	/** Ids created afterwards come from the given provider */
	public static void setIdProvider(final XIdProvider provider) {
		idProvider = provider;
	}

}
