/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf.impl;

import org.xydra.conf.ConfigException;

/**
 * JVM-only: creates instances of classes registered via
 * {@link org.xydra.conf.IConfig#setClass(Class, Class)}. This is the only reflective call of the
 * config; for GWT the super-source version in src/main/resources/org/xydra/super replaces it.
 */
public class ClassInstantiator {

	/**
	 * @param clazz with a public no-arg constructor
	 * @return a new instance
	 * @throws ConfigException if the class cannot be instantiated
	 */
	public static <T> T newInstance(final Class<T> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ConfigException("Could not instantiate " + clazz.getName(), e);
		}
	}

}
