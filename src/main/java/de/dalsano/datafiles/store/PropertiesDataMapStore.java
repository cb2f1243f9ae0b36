/*
 * Presents a java.util.Properties object as an IDataMapStore, encoding typed values to strings on
 * write and decoding them on read through DataFiles. The given Properties object is used directly,
 * so writes here change it and a handler can store it afterwards.
 */
package de.dalsano.datafiles.store;

import de.dalsano.datafiles.util.DataFiles;

import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class PropertiesDataMapStore extends AbstractDataMapStore implements IDataMapStore {

	private final Properties props;

	public PropertiesDataMapStore(Properties props) {
		super();
		this.props = props;
	}

	private String getValueString(String key) {
		// The cast relies on every entry having been put as a String.
		return (String) this.props.get(key);
	}

	private void setValueString(String key, String value) {
		if (value == null) {
			// The key is removed instead of stored as null, because Properties, being a Hashtable,
			// rejects null values.
			this.props.remove(key);
		} else {
			this.props.put(key, value);
		}
	}

	@Override
	public Collection<String> getKeys() {
		/* copy set */
		final Set<String> keys = new HashSet<String>();
		for (Object o : this.props.keySet()) {
			keys.add((String) o);
		}
		return keys;
	}

	@Override
	public Object getValue(String key) {
		return DataFiles.valueStringToObject(getValueString(key));
	}

	@Override
	public void setValue(String key, Object value) {
		StringBuilder b = DataFiles.valueObjectToString(value);
		setValueString(key, b == null ? null : b.toString());
	}

}
