/*
 * Keeps keys and values in an unsynchronized LinkedHashMap. setValue asserts that each value has a
 * type DataFiles recognises. getKeys returns a HashSet copy, so the map's insertion order is not
 * kept in the returned keys.
 */
package de.dalsano.datafiles.store;

import de.dalsano.datafiles.util.DataFiles;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * WARNING: Map is not synchronized
 * 
 * 
 */
public class MemoryDataMapStore extends AbstractDataMapStore implements IDataMapStore {

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	@Override
	public Collection<String> getKeys() {
		/* copy set */
		final Set<String> keys = new HashSet<String>();
		for (Object o : this.map.keySet()) {
			keys.add((String) o);
		}
		return keys;
	}

	@Override
	public Object getValue(String key) {
		return this.map.get(key);
	}

	@Override
	public void setValue(String key, Object value) {
		assert value == null || DataFiles.hasKnownType(value);
		this.map.put(key, value);
	}

}
