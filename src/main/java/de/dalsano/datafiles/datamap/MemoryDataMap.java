/*
 * Wraps an IDataMapStore and adds typed getters and setters on top of it. Every typed getter reads
 * through getValue, which interpolates String values against the same store before they are
 * type-checked and returned. Setters pass values straight to the store, so the store keeps the raw
 * ${...} text and interpolation runs again on each read. Only getString throws on a type mismatch;
 * the other getters rely on assertions.
 */
package de.dalsano.datafiles.datamap;

import de.dalsano.datafiles.store.DataMapStoreTools;
import de.dalsano.datafiles.store.IDataMapStore;
import de.dalsano.datafiles.store.MemoryDataMapStore;
import de.dalsano.datafiles.util.DataFiles;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoryDataMap implements IDataMap {

	/**
	 * The backing store, also handed out by getStore, so writes made there are visible through
	 * this map.
	 */
	private final IDataMapStore dms;

	public MemoryDataMap() {
		this(new MemoryDataMapStore());
	}

	public MemoryDataMap(IDataMapStore dms) {
		this.dms = dms;
	}

	@Override
	public Boolean getBoolean(String key) {
		Object o = getValue(key);
		if (o == null)
			return null;
		// With assertions disabled, a wrong type shows up as a ClassCastException on the cast
		// below.
		assert DataFiles.getValueType(o) == Type.Boolean;
		return (Boolean) o;
	}

	@Override
	public Collection<String> getKeys() {
		return this.dms.getKeys();
	}

	@Override
	public Long getLong(String key) {
		Object o = getValue(key);
		if (o == null)
			return null;
		assert DataFiles.getValueType(o) == Type.Long;
		return (Long) o;
	}

	@Override
	public IDataMapStore getStore() {
		return this.dms;
	}

	@Override
	public String getString(String key) {
		Object o = getValue(key);
		if (o == null)
			return null;
		// Unlike the other getters, this check runs even when assertions are disabled.
		if (DataFiles.getValueType(o) != Type.String)
			throw new IllegalStateException("Type was " + DataFiles.getValueType(o) + " for key " + key);
		return (String) o;
	}

	@Override
	public List<String> getStringList(String key) {
		Object o = getValue(key);
		if (o == null)
			return null;
		assert DataFiles.getValueType(o) == Type.StringList;
		return (List<String>) o;
	}

	@Override
	public Map<String, String> getStringMap(String key) {
		Object o = getValue(key);
		if (o == null)
			return null;
		assert DataFiles.getValueType(o) == Type.StringMap;
		return (Map<String, String>) o;
	}

	@Override
	public Set<String> getStringSet(String key) {
		Object o = getValue(key);
		if (o == null)
			return null;
		assert DataFiles.getValueType(o) == Type.StringSet;
		return (Set<String>) o;
	}

	@Override
	public Type getType(String key) {
		assert key != null;
		Object o = getValue(key);
		if (o == null)
			return null;
		// The type comes from the interpolated value, and interpolating a String still gives a
		// String.
		return DataFiles.getValueType(o);
	}

	@Override
	public Object getValue(String key) {
		assert key != null;
		Object o = this.dms.getValue(key);
		// References are resolved against the raw store, e.g. a stored "x/${a}" with a="b" is
		// returned as "x/b".
		if (o instanceof String)
			return interpolate((String) o);
		return o;
	}

	@Override
	public boolean hasValue(String key) {
		// Reads the store directly and skips interpolation, because only the presence of a value
		// matters here.
		return this.dms.getValue(key) != null;
	}

	@Override
	public String interpolate(String raw) {
		return DataMapStoreTools.interpolate(raw, this.dms);
	}

	@Override
	public String searchAndReplace(String raw) {
		return DataMapStoreTools.searchAndReplace(raw, this.dms);
	}

	@Override
	public void setBoolean(String key, boolean b) {
		setValue(key, b);
	}

	@Override
	public void setLong(String key, long l) {
		setValue(key, l);
	}

	@Override
	public void setString(String key, String s) {
		setValue(key, s);
	}

	@Override
	public void setStringList(String key, List<String> strings) {
		setValue(key, strings);
	}

	@Override
	public void setStringMap(String key, Map<String, String> stringMap) {
		setValue(key, stringMap);
	}

	@Override
	public void setStringSet(String key, Set<String> strings) {
		setValue(key, strings);
	}

	@Override
	public void setValue(String key, Object value) {
		this.dms.setValue(key, value);
	}

	@Override
	public String toString() {
		return DataMapStoreTools.dump(this.dms);
	}

}
