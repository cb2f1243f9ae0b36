/*
 * Adapts an IConfig to IDataMapStore, reading with tryToGet and writing with set. getKeys returns
 * a fresh HashSet copy of the defined keys, so callers can set values while they iterate it.
 */
package de.dalsano.datafiles.store;

import de.dalsano.datafiles.util.DataFiles;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.xydra.conf.IConfig;

public class ConfDataMapStore extends AbstractDataMapStore implements IDataMapStore {

	private final IConfig conf;

	public ConfDataMapStore(IConfig conf) {
		this.conf = conf;
	}

	@Override
	public Collection<String> getKeys() {
		/* copy set */
		final Set<String> keys = new HashSet<String>();
		for (Object o : this.conf.getDefinedKeys()) {
			keys.add((String) o);
		}
		return keys;
	}

	@Override
	public Object getValue(String key) {
		return this.conf.tryToGet(key);
	}

	@Override
	public void setValue(String key, Object value) {
		assert value == null || DataFiles.hasKnownType(value) : "Type of '" + value + "' is "
				+ DataFiles.getValueType(value);
		this.conf.set(key, value);
	}

}
