package de.dalsano.datafiles.datamap;

import de.dalsano.datafiles.store.IDataMapStore;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map of typed values
 * 
 * Strings may contain Variables which get replaced, by {@link TextTool}.
 * 
 */
public interface IDataMap extends IDataMapStore {

	/**
	 * Key under which a handler's read records the absolute path of the file a store was read
	 * from, as a one-element list.
	 */
	public String KEY_SOURCES = "_sourcesList";

	/**
	 * The closed set of value types; every stored value is expected to be one of these.
	 */
	public static enum Type {
		Boolean, Long, String, StringList, StringMap, StringSet
	}

	Boolean getBoolean(String key);

	/**
	 * @return all keys
	 */
	@Override
	Collection<String> getKeys();

	Long getLong(String key);

	IDataMapStore getStore();

	String getString(String key);

	List<String> getStringList(String key);

	Map<String, String> getStringMap(String key);

	Set<String> getStringSet(String key);

	/**
	 * Returns null when the key has no value.
	 */
	Type getType(String key);

	/** If value is a String, also interpolates. */
	@Override
	Object getValue(String key);

	/**
	 * Checks the raw stored value, so an unresolvable ${...} reference does not affect the answer.
	 */
	boolean hasValue(String key);

	/**
	 * Read configuration.value from text.
	 * 
	 * <pre>
	 * 
	 * Will expand ${...} quantities.
	 * 
	 * Ex.:
	 * 
	 * source.dir=/work/
	 * output.dir=${source.dir}generated/
	 * 
	 * </pre>
	 * 
	 * @param raw
	 *            String of text with ${...} references, e.g. path/${x}.ext
	 * @return replaced string, e.g. a/b.ext
	 */
	String interpolate(String raw);

	/**
	 * Look for 'replace-X' keys and replace each occurrence of X with the
	 * (interpolated) value of that key.
	 * 
	 * @param raw
	 *            input string eg. a really bad thing
	 * @return replaced string, e.g. a really good thing once configured with
	 *         a setting like: replace-bad=good
	 */
	String searchAndReplace(String raw);

	void setBoolean(String key, boolean b);

	void setLong(String key, long l);

	void setString(String key, String string);

	void setStringList(String key, List<String> strings);

	void setStringMap(String key, Map<String, String> stringMap);

	void setStringSet(String key, Set<String> strings);

}
