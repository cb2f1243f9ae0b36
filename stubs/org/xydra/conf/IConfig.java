/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf;

import java.util.Map;
import java.util.Set;

/**
 * Typed key/value configuration plus a registry of instances.
 *
 * Values are stored under String keys and may be of any type. A key has an explicit value (set by
 * the set* methods) and/or a default value (setDefault); the explicit value wins. Typed getters
 * also parse values that are stored as strings (e.g. read from a file): "true", "8080", "a,b".
 * Getters throw {@link ConfigException} when the key is not defined or the value cannot be read
 * as the requested type; getString and the tryTo* variants return null when the key is not
 * defined.
 *
 * Instances are registered per type (or per String key) as an instance, a class to instantiate,
 * or a resolver; the latest registration wins. A default instance (setDefault with a class) is
 * used only when nothing else is registered.
 */
public interface IConfig {

	/**
	 * @return all defined keys (explicit and default) with their values rendered as strings
	 */
	Map<String, String> asMap();

	/**
	 * @param key
	 * @throws ConfigException if the key has no value
	 */
	void assertDefined(String key);

	/**
	 * @param key
	 * @return the stored value as it is
	 * @throws ConfigException if the key has no value
	 */
	Object get(String key);

	/**
	 * @param key
	 * @param clazz String, Boolean, Integer, Long (or their primitive classes) and String[] are
	 *            converted from strings; other types are returned as stored
	 * @return the value as T
	 * @throws ConfigException if the key has no value or cannot be converted
	 */
	<T> T getAs(String key, Class<T> clazz);

	boolean getBoolean(String key);

	/**
	 * @return keys with an explicit or a default value
	 */
	Iterable<String> getDefinedKeys();

	/**
	 * @return keys with an explicit value; keys that have only a default are not included
	 */
	Iterable<String> getExplicitlyDefinedKeys();

	int getInt(String key);

	long getLong(String key);

	/**
	 * @param clazz
	 * @return the resolver for the latest registration of clazz (instance, class, resolver or
	 *         default instance); if nothing is registered, one that cannot resolve and throws
	 *         {@link ConfigException} on resolve()
	 */
	<T> IResolver<T> getResolver(Class<T> clazz);

	/**
	 * @param key
	 * @return the value as a String, arrays and collections joined with ','; null if the key has
	 *         no value
	 */
	String getString(String key);

	/**
	 * @param key
	 * @return the value as a set; a String value is split at ',' and its parts trimmed
	 */
	Set<String> getStringSet(String key);

	/**
	 * @param clazz
	 * @return the instance registered for clazz
	 * @throws ConfigException if nothing is registered
	 */
	<T> T resolve(Class<T> clazz);

	void set(String key, Object value);

	void setAs(String key, Object value);

	void setBoolean(String key, boolean value);

	/**
	 * Register a class that is instantiated (once, with its no-arg constructor) when clazz is
	 * resolved.
	 */
	<T> void setClass(Class<T> clazz, Class<? extends T> implementationClass);

	/**
	 * @param key
	 * @param value the default, used while the key has no explicit value
	 * @param initial if true, replaces an existing default; if false, an existing default is kept
	 */
	void setDefault(String key, Object value, boolean initial);

	/**
	 * @param clazz
	 * @param instance the default instance, resolved only while nothing else is registered
	 * @param initial if true, replaces an existing default instance; if false, an existing one is
	 *            kept
	 */
	<T> void setDefault(Class<T> clazz, T instance, boolean initial);

	<T> void setInstance(Class<T> clazz, T instance);

	/**
	 * Register an instance under a String key, see {@link #tryToResolve(String)}.
	 */
	void setInstance(String key, Object instance);

	void setLong(String key, long value);

	<T> void setResolver(Class<T> clazz, IResolver<T> resolver);

	/**
	 * Store the given strings as a String[] value.
	 */
	void setStrings(String key, String... values);

	/**
	 * @param key
	 * @return the stored value or null
	 */
	Object tryToGet(String key);

	/**
	 * Like {@link #getAs(String, Class)}, but null if the key has no value.
	 */
	<T> T tryToGetAs(String key, Class<T> clazz);

	/**
	 * @param clazz
	 * @return the instance registered for clazz or null
	 */
	<T> T tryToResolve(Class<T> clazz);

	/**
	 * @param key a String key or a class name
	 * @return the instance registered under key or null
	 */
	Object tryToResolve(String key);

}
