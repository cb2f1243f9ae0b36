package de.dalsano.velocity;

import java.lang.reflect.Method;

import org.xydra.annotations.Template;

/**
 * Gives templates the getters of any object: $entry.name calls getName(), isName() or name(),
 * whichever the object has, so $entry.isName and $entry.getName work as well.
 */
public class ReflectiveContextEntry {
	
	private final Object object;
	
	public ReflectiveContextEntry(final Object object) {
		this.object = object;
	}
	
	/**
	 * @param name of a getter, with or without 'get'/'is'
	 * @return the result of the first public no-argument method getName, isName or name
	 * @throws IllegalArgumentException if the object has none of them
	 */
	@Template("$entry.name")
	public Object get(final String name) throws Exception {
		// An empty name throws StringIndexOutOfBoundsException here, before any lookup.
		String capitalised = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		// The order decides which method wins: if both getX and isX exist, getX is called. For
		// 'name' the lookup tries getName, then isName, then name.
		for(String methodName : new String[] { "get" + capitalised, "is" + capitalised, name }) {
			Method method;
			try {
				// Only public methods with no parameters are found, inherited ones included.
				method = this.object.getClass().getMethod(methodName);
			} catch(NoSuchMethodException e) {
				continue;
			}
			// public methods of non-public classes, e.g. anonymous IVelocitySupports
			method.trySetAccessible();
			// An exception thrown by the getter comes back wrapped in InvocationTargetException.
			return method.invoke(this.object);
		}
		throw new IllegalArgumentException("No getter for '" + name + "' in "
		        + this.object.getClass().getName());
	}
	
}
