/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.impl.gae;

import java.io.Serializable;

import org.xydra.xgae.datastore.api.SEntity;
import org.xydra.xgae.datastore.api.SKey;

/**
 * A cache over instance memory, memcache and datastore; here only the contract of its entries.
 */
public class UniCache {

	/**
	 * Converts cache entries of type T to datastore entities and to Java-serialisable values (for
	 * memcache) and back.
	 */
	public interface CacheEntryHandler<T> {

		SEntity toEntity(SKey datastoreKey, T entry);

		T fromEntity(SEntity entity);

		Serializable toSerializable(T entry);

		T fromSerializable(Serializable s);

	}

}
