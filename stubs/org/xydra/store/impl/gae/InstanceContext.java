/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.impl.gae;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * State shared by all requests of one (App Engine) instance, i.e. of this JVM.
 */
public class InstanceContext {

	private static final Cache<String, Object> instanceCache = CacheBuilder.newBuilder().softValues().build();

	/** @return the cache of this instance; the garbage collector may drop values when memory is short */
	public static Cache<String, Object> getInstanceCache() {
		return instanceCache;
	}

}
