/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf.impl;

/**
 * GWT version (super-source, see Xydra.gwt.xml) of the JVM-only ClassInstantiator: compiled JavaScript
 * has no reflection, so a class registered via {@link org.xydra.conf.IConfig#setClass(Class, Class)}
 * cannot be instantiated from its Class object (GWT.create needs a class literal). GWT client code
 * registers instances instead (setInstance/setDefault), which never come here.
 */
public class ClassInstantiator {

	/**
	 * Throws on every call, so in GWT client code a configured value has to be an instance, never
	 * a class.
	 */
	public static <T> T newInstance(final Class<T> clazz) {
		throw new UnsupportedOperationException("No reflection in GWT, cannot instantiate " + clazz.getName()
				+ "; register an instance instead");
	}

}
