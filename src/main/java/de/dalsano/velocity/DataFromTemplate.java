package de.dalsano.velocity;

import java.util.HashMap;
import java.util.Map;

import org.xydra.annotations.Template;

/**
 * Values a template hands back to its caller, as $templ: '#set($templ.subject = "...")' puts, and
 * the caller reads them with {@link #get(String)} after merging.
 */
public class DataFromTemplate {
	
	/**
	 * Setting a key twice keeps the last value. A key the template never set reads as null.
	 */
	private final Map<String, String> values = new HashMap<String, String>();
	
	/**
	 * @return the value the template set for key, or null
	 */
	public String get(final String key) {
		return this.values.get(key);
	}
	
	@Template("#set($templ.key = value) calls this")
	public void put(final String key, final String value) {
		this.values.put(key, value);
	}
	
}
