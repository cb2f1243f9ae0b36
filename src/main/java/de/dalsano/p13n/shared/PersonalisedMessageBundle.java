package de.dalsano.p13n.shared;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import org.xydra.base.minio.MiniReader;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * The messages (key to text) for one personalisation, merged from the bundle files 'Msg.properties',
 * 'Msg_de.properties', 'Msg_de_DE.properties' ... of some packages; a later put wins, so the
 * files are put from general to specific.
 */
public class PersonalisedMessageBundle {
	
	private static final Logger log = LoggerFactory.getLogger(PersonalisedMessageBundle.class);
	
	/** Name of the bundle files in a package */
	private static final String BUNDLE_NAME = "Msg";
	
	private static final String BUNDLE_EXTENSION = "properties";
	
	/** Key under which the loader stores the hash; not hashed itself */
	private static final String VERSION_KEY = "_version";
	
	/**
	 * @param packageName e.g. 'de.dalsano.dwz1.messages'
	 * @param p13n
	 * @return the resource paths of the bundle files for p13n, e.g.
	 *         'de/dalsano/dwz1/messages/Msg_de_DE.properties'; pop() gives them from general to
	 *         specific
	 */
	public static Stack<String> getFromGeneralToSpecific(final String packageName, final Personalisation p13n) {
		return P13nSearchUtils.getFromGeneralToSpecific(packageName, p13n, BUNDLE_NAME, BUNDLE_EXTENSION);
	}
	
	/**
	 * Reads 'key=value' lines. Keys and values are trimmed; blank lines and lines starting with '#'
	 * or '!' are skipped; no escapes are interpreted (the files are UTF-8).
	 * 
	 * @param reader is not closed
	 * @param sourceName where the text comes from, for warnings
	 * @return the key-value pairs; a later line wins over an earlier one with the same key
	 */
	public static Map<String, String> toMap(final MiniReader reader, final String sourceName) {
		final Map<String, String> map = new HashMap<String, String>();
		// CRLF is tried first in the alternation, so it counts as one break and line numbers in
		// warnings stay right.
		final String[] lines = reader.readAll().split("\r\n|\r|\n");
		for(int i = 0; i < lines.length; i++) {
			final String line = lines[i].trim();
			if(line.length() == 0 || line.startsWith("#") || line.startsWith("!")) {
				continue;
			}
			// The first '=' splits, so "a=b=c" gives key "a" and value "b=c"; ':' is not a
			// separator.
			final int eq = line.indexOf('=');
			if(eq < 0) {
				// i + 1 gives 1-based line numbers.
				log.warn("Ignoring line " + (i + 1) + " of " + sourceName + ", it has no '=': '" + line + "'");
				continue;
			}
			map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return map;
	}
	
	private final Personalisation p13n;
	private final String[] packages;
	/**
	 * Sorted keys serve getRawKeys and make the hash independent of insertion order.
	 */
	private final TreeMap<String, String> messages = new TreeMap<String, String>();
	
	/**
	 * @param p13n
	 * @param packages the packages the messages are taken from
	 */
	public PersonalisedMessageBundle(final Personalisation p13n, final String[] packages) {
		this.p13n = p13n;
		this.packages = packages;
	}
	
	/** @return the message or null if there is none for key */
	public String get(final String key) {
		return this.messages.get(key);
	}
	
	/**
	 * @return a hash of all messages (except the one under '_version'), which changes whenever a
	 *         message changes
	 */
	public String getHash() {
		int hash = 0;
		for(final Map.Entry<String, String> e : this.messages.entrySet()) {
			// Left out so the loader can store this hash under '_version' without changing it.
			if(!e.getKey().equals(VERSION_KEY)) {
				// int arithmetic wraps on overflow; an empty bundle gives "0", and a negative sum
				// prints as eight hex digits.
				hash = 31 * (31 * hash + e.getKey().hashCode()) + e.getValue().hashCode();
			}
		}
		return Integer.toHexString(hash);
	}
	
	public Personalisation getPersonalisation() {
		return this.p13n;
	}
	
	/** @return the keys in sorted order */
	public Iterator<String> getRawKeys() {
		return this.messages.keySet().iterator();
	}
	
	/** Replaces an existing message */
	public void put(final String key, final String value) {
		this.messages.put(key, value);
	}
	
	/** Replaces existing messages */
	public void putAll(final Map<String, String> map) {
		// Later maps override earlier ones, so general files must be put before specific ones.
		this.messages.putAll(map);
	}
	
	public int size() {
		return this.messages.size();
	}
	
	@Override
	public String toString() {
		return "PersonalisedMessageBundle " + this.p13n + " " + Arrays.toString(this.packages) + ", " + size()
		        + " messages";
	}
	
}
