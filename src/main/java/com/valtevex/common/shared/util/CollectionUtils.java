package com.valtevex.common.shared.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers to turn collections into text for debug pages and crash reports (GWT-translatable).
 */
public class CollectionUtils {

	/**
	 * @return the elements, separated by ", "; "null" for null
	 */
	public static String toString(final Enumeration<String> en) {
		if(en == null) {
			return "null";
		}
		StringBuilder b = new StringBuilder();
		while(en.hasMoreElements()) {
			// A separator goes before every element except the first. For example ["a", null, "b"]
			// gives "a, null, b", and an empty enumeration gives "".
			b.append(b.length() == 0 ? "" : ", ").append(en.nextElement());
		}
		return b.toString();
	}

	/**
	 * @return the elements, separated by ", "; "null" for null
	 */
	public static String toString(final Iterable<String> it) {
		if(it == null) {
			return "null";
		}
		StringBuilder b = new StringBuilder();
		for(String s : it) {
			b.append(b.length() == 0 ? "" : ", ").append(s);
		}
		return b.toString();
	}

	/**
	 * @return a new map with the entries of map, each key preceded by prefix
	 */
	public static Map<String, String> prefixKeys(final String prefix, final Map<String, String> map) {
		// Entry order is not kept. A null key becomes the text "null", e.g. prefix "h." gives
		// "h.null". A null map throws NullPointerException.
		Map<String, String> result = new HashMap<String, String>();
		for(Map.Entry<String, String> e : map.entrySet()) {
			result.put(prefix + e.getKey(), e.getValue());
		}
		return result;
	}

	/**
	 * @return a new map with the entries of map, each key preceded by prefix and each list of
	 *         values as one string, see {@link #toString(Iterable)}
	 */
	public static Map<String, String> prefixKeys_listMap(final String prefix, final Map<String, List<String>> map) {
		Map<String, String> result = new HashMap<String, String>();
		for(Map.Entry<String, List<String>> e : map.entrySet()) {
			// A null list becomes "null". For example prefix "p." and {a=[1, 2]} give {p.a=1, 2}.
			result.put(prefix + e.getKey(), toString(e.getValue()));
		}
		return result;
	}

}
