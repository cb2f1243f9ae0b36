package de.dalsano.datafiles.store;

import java.util.Collection;

/**
 * Low level storage and retrieval of objects (persistence protocol). In
 * contrast to IDataMap, this does no conversion into Java primitive
 * types, it's about storing, not accessing data!
 * 
 * 
 */
public interface IDataMapStore {

	/**
	 * Returns null when the key is absent.
	 */
	Object getValue(String key);

	/**
	 * Stores treat a null value as removal or as a null entry, depending on the implementation.
	 */
	void setValue(String key, Object value);

	/**
	 * Get all keys of this datamap.
	 * 
	 * @return all keys
	 */
	Collection<String> getKeys();

}
