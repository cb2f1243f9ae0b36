/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.id;

import org.xydra.base.XId;

/**
 * The default id provider: ids are {@link RefId}s. GWT-translatable.
 */
public class MemoryStringIDProvider extends BaseStringIDProvider {

	@Override
	protected XId createInstance(final String s) {
		return new RefId(s);
	}

}
