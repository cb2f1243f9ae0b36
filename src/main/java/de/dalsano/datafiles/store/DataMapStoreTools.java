/*
 * Static helpers that work on any IDataMapStore: ${...} interpolation, replace-X search and
 * replace, a sorted text dump, type-aware merging and plain copying. Interpolation looks up each
 * variable in the same store and turns its value into text through StringCodec. searchAndReplace
 * interpolates each replacement before applying it. merge chooses a rule by the type of the value
 * already in the target store, and raises TypeException when the incoming value's type does not
 * fit.
 */
package de.dalsano.datafiles.store;

import com.google.common.collect.Lists;

import de.dalsano.datafiles.util.DataFiles;
import de.dalsano.datafiles.util.StringCodec;
import de.dalsano.datafiles.util.TypeException;
import de.dalsano.texthtml.text.TextTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class DataMapStoreTools {

	private static final Logger log = LoggerFactory.getLogger(DataMapStoreTools.class);

	/**
	 * Older, regex-based variant of
	 * {@link #interpolate(String, IDataMapStore)}.
	 * 
	 * @param raw
	 * @param dataMap
	 * @return the interpolated string
	 */
	public static String interpolate_OLD(String raw, IDataMapStore dataMap) {
		if (raw == null)
			return null;

		String done = raw;
		Matcher m = TextTool.REGEX_VAR_PATTERN.matcher(done);
		int replacedVariables = 0;
		// Each round builds a new matcher on the updated text, so a value that itself holds a
		// reference is expanded in a later round.
		while (m.matches()) {
			String var = m.group(1);
			// Drops the two leading characters and the trailing one, e.g. "${dir}" becomes "dir".
			String varName = var.substring(2, var.length() - 1);
			Object vo = dataMap.getValue(varName);
			if (vo == null) {
				log.warn("Could not interpolate '" + var + "'");
				// An unknown variable stops all further substitution, and the text is returned as
				// far as it got.
				break;
			}
			String replacement = StringCodec.toReplacementStringFromObject(vo);
			log.trace("Replacing '" + varName + "' with '" + replacement + "'");
			// replace swaps every occurrence of the same reference in one step.
			done = done.replace(var, replacement);
			m = TextTool.REGEX_VAR_PATTERN.matcher(done);
			replacedVariables++;
		}
		log.debug("Replaced " + replacedVariables);
		return done;
	}

	public static String interpolate(String raw, final IDataMapStore dataMap) {
		return TextTool.interpolate(raw, new TextTool.IReplacements() {

			@Override
			public String getReplacement(String varName) {
				// A missing key returns null, which leaves TextTool.interpolate to decide what
				// goes into the text.
				Object vo = dataMap.getValue(varName);
				if (vo == null) {
					log.warn("Could not interpolate " + varName);
					return null;
				}
				return StringCodec.toReplacementStringFromObject(vo);
			}
		});
	}

	public static String searchAndReplace(String raw, IDataMapStore dataMap) throws TypeException {
		if (raw == null)
			return null;

		/*
		 * replacements are done in non-deterministic order!
		 * 
		 * Each key 'replace-X' replaces occurrences of X with its value.
		 */

		String s = raw;
		// The order follows dataMap.getKeys(), so overlapping rules can depend on it, e.g. with
		// replace-a=b and replace-b=c, "a" ends up as "c" only if replace-a runs first.
		for (String key : dataMap.getKeys()) {
			if (key.startsWith("replace-")) {
				String search = key.substring("replace-".length());
				Object v = dataMap.getValue(key);
				// A replacement value of any type other than String raises TypeException.
				ensureTypeOfObject(v, String.class);
				String replacement = (String) v;
				// warning! "${}" are recognized and replaced
				replacement = interpolate(replacement, dataMap);
				s = s.replace(search, replacement);
			}
		}
		return s;
	}

	/**
	 * Convert to something multi-line that can be seen on screen.
	 * 
	 * @param dataMapStore
	 *            that should be printed
	 * @return a readable string of the DataMap
	 */
	public static String dump(final IDataMapStore dataMapStore) {
		if (dataMapStore.getKeys().isEmpty())
			return "DataMap is empty.";

		StringBuilder sb = new StringBuilder("\n----");

		List<String> keys = Lists.newArrayList(dataMapStore.getKeys());
		// Sorting the keys keeps the dump stable whatever key order the store returns.
		Collections.sort(keys);

		for (String key : keys) {
			Object value = dataMapStore.getValue(key);
			sb.append("# Type: " + DataFiles.getValueType(value)+"\n");
			sb.append(key + "=" + StringCodec.toValueStringFromObject(value) + "\n");
		}
		sb.append("----");
		return sb.toString();
	}

	/**
	 * Merge the values of the specific store into the generic store. Booleans
	 * are or-ed, lists, sets and maps are combined, other values are
	 * overwritten by the specific value.
	 * 
	 */
	public static void merge(IDataMapStore generic, IDataMapStore specific) throws TypeException {

		for (String key : specific.getKeys()) {

			Object specificValue = specific.getValue(key);
			// Skipping nulls means a null in the specific store never erases a generic entry.
			if (specificValue == null)
				continue;

			Object genericValue = generic.getValue(key);

			if (genericValue != null) {

				// The type of the generic value picks the merge rule, and the helper throws
				// TypeException if the specific value has an incompatible type.
				switch (DataFiles.getValueType(genericValue)) {

				case Boolean:
					generic.setValue(key, mergeBoolean((Boolean) genericValue, specificValue));
					break;
				case Long:
					generic.setValue(key, mergeLong((Long) genericValue, specificValue));
					break;
				case String:
					generic.setValue(key, mergeString((String) genericValue, specificValue));
					break;
				case StringSet:
					generic.setValue(key, mergeStringSet((Set<String>) genericValue, specificValue));
					break;
				case StringList:
					generic.setValue(key, mergeStringList((List<String>) genericValue, specificValue));
					break;
				case StringMap:
					generic.setValue(key, mergeStringMap((Map<String, String>) genericValue, specificValue));
					break;
				default:
					// nothing
				}
			} else {
				// no entry in generic map
				generic.setValue(key, specific.getValue(key));
			}
		}

	}

	private static Boolean mergeBoolean(Boolean genericValue, Object specificValue) throws TypeException {
		if (specificValue == null)
			return genericValue;
		ensureTypeOfObject(specificValue, Boolean.class);

		// True in either store wins: generic false with specific true gives true, and a specific
		// false never turns a generic true off.
		boolean result = genericValue || (Boolean) specificValue;

		return result;
	}

	private static Long mergeLong(Long genericValue, Object specificValue) throws TypeException {
		if (specificValue == null)
			return genericValue;
		ensureTypeOfObject(specificValue, Long.class);

		// The specific number simply replaces the generic one; no arithmetic is done.
		return (Long) specificValue;
	}

	private static String mergeString(String genericValue, Object specificValue) {
		if (specificValue == null)
			return genericValue;
		ensureTypeOfObject(specificValue, String.class);

		return (String) specificValue;
	}

	private static void ensureTypeOfObject(Object o, Class<?> clazz) {

		if (clazz.isInstance(o))
			return;

		throw new TypeException("Require " + clazz.getName() + ", got " + o.getClass().getName());
	}

	private static Map<String, String> mergeStringMap(Map<String, String> genericValue, Object specificValue) {
		if (specificValue == null)
			return genericValue;
		ensureTypeOfObject(specificValue, Map.class);

		// Works on a copy, so neither input map is modified, and specific entries win on a shared
		// key, e.g. {a=1,b=2} merged with {b=3} gives {a=1,b=3} in that order.
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.putAll(genericValue);
		Map<String, String> specificMap = (Map<String, String>) specificValue;
		for (Map.Entry<String, String> e : specificMap.entrySet()) {
			result.put(e.getKey(), e.getValue());
		}
		return result;
	}

	private static List<String> mergeStringList(List<String> genericValue, Object specificValue) {
		if (specificValue == null)
			return genericValue;
		ensureTypeOfObject(specificValue, List.class);

		// Lists are concatenated and duplicates are kept, e.g. [x,y] with [y,z] gives [x,y,y,z].
		List<String> result = new ArrayList<String>();
		result.addAll(genericValue);
		List<String> specificList = (List<String>) specificValue;
		result.addAll(specificList);
		return result;
	}

	private static Set<String> mergeStringSet(Set<String> genericValue, Object specificValue) {
		if (specificValue == null)
			return genericValue;
		ensureTypeOfObject(specificValue, Set.class);

		// Gives the union in insertion order, e.g. {x,y} with {y,z} gives {x,y,z}.
		Set<String> result = new LinkedHashSet<String>();
		result.addAll(genericValue);
		Set<String> specificSet = (Set<String>) specificValue;
		result.addAll(specificSet);
		return result;
	}

	/**
	 * Copy information
	 * 
	 * @param source
	 * @param target
	 */
	public static void copy(IDataMapStore source, IDataMapStore target) {
		// Values are passed through unchanged, and each target's setValue applies its own
		// encoding, as PropertiesDataMapStore and CsvStore do.
		for (String key : source.getKeys()) {
			Object sourceValue = source.getValue(key);
			target.setValue(key, sourceValue);
		}
	}

}
