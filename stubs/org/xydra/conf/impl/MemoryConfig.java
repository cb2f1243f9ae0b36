/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.xydra.conf.ConfigException;
import org.xydra.conf.IConfig;
import org.xydra.conf.IResolver;

/**
 * In-memory {@link IConfig}. GWT-translatable: only instantiating a class registered with
 * {@link #setClass(Class, Class)} goes through the JVM-only {@link ClassInstantiator}.
 */
public class MemoryConfig implements IConfig {

	/** Resolves to a fixed instance. */
	private static class InstanceResolver<T> implements IResolver<T> {

		private final T instance;

		InstanceResolver(final T instance) {
			this.instance = instance;
		}

		@Override
		public T resolve() {
			return this.instance;
		}

		@Override
		public boolean canResolve() {
			return this.instance != null;
		}
	}

	/** Creates one instance of the class on first use and returns it from then on. */
	private static class ClassResolver<T> implements IResolver<T> {

		private final Class<? extends T> clazz;
		private T instance;

		ClassResolver(final Class<? extends T> clazz) {
			this.clazz = clazz;
		}

		@Override
		public T resolve() {
			if (this.instance == null) {
				this.instance = ClassInstantiator.newInstance(this.clazz);
			}
			return this.instance;
		}

		@Override
		public boolean canResolve() {
			return true;
		}
	}

	private final Map<String, Object> explicitValues = new HashMap<String, Object>();
	private final Map<String, Object> defaultValues = new HashMap<String, Object>();
	/** key or class name -> latest registration */
	private final Map<String, IResolver<?>> resolvers = new HashMap<String, IResolver<?>>();
	/** class name -> default instance */
	private final Map<String, Object> defaultInstances = new HashMap<String, Object>();

	@Override
	public Map<String, String> asMap() {
		Map<String, String> map = new TreeMap<String, String>();
		for (String key : getDefinedKeys()) {
			map.put(key, render(tryToGet(key)));
		}
		return map;
	}

	@Override
	public void assertDefined(final String key) {
		get(key);
	}

	@Override
	public Object get(final String key) {
		Object value = tryToGet(key);
		if (value == null) {
			throw new ConfigException("Config key '" + key + "' is not defined");
		}
		return value;
	}

	@Override
	public <T> T getAs(final String key, final Class<T> clazz) {
		return convert(key, get(key), clazz);
	}

	@Override
	public boolean getBoolean(final String key) {
		return toBoolean(key, get(key));
	}

	@Override
	public Iterable<String> getDefinedKeys() {
		Set<String> keys = new TreeSet<String>(this.defaultValues.keySet());
		keys.addAll(this.explicitValues.keySet());
		return keys;
	}

	@Override
	public Iterable<String> getExplicitlyDefinedKeys() {
		return new TreeSet<String>(this.explicitValues.keySet());
	}

	@Override
	public int getInt(final String key) {
		return toInteger(key, get(key));
	}

	@Override
	public long getLong(final String key) {
		return toLong(key, get(key));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> IResolver<T> getResolver(final Class<T> clazz) {
		IResolver<?> resolver = resolver(clazz.getName());
		if (resolver != null) {
			return (IResolver<T>) resolver;
		}
		return new IResolver<T>() {

			@Override
			public T resolve() {
				throw new ConfigException("No instance registered for " + clazz.getName());
			}

			@Override
			public boolean canResolve() {
				return false;
			}
		};
	}

	@Override
	public String getString(final String key) {
		Object value = tryToGet(key);
		return value == null ? null : render(value);
	}

	@Override
	public Set<String> getStringSet(final String key) {
		return new LinkedHashSet<String>(Arrays.asList(toStringArray(key, get(key))));
	}

	@Override
	public <T> T resolve(final Class<T> clazz) {
		T instance = tryToResolve(clazz);
		if (instance == null) {
			throw new ConfigException("No instance registered for " + clazz.getName());
		}
		return instance;
	}

	@Override
	public void set(final String key, final Object value) {
		if (value == null) {
			this.explicitValues.remove(key);
		} else {
			this.explicitValues.put(key, value);
		}
	}

	@Override
	public void setAs(final String key, final Object value) {
		set(key, value);
	}

	@Override
	public void setBoolean(final String key, final boolean value) {
		set(key, Boolean.valueOf(value));
	}

	@Override
	public <T> void setClass(final Class<T> clazz, final Class<? extends T> implementationClass) {
		this.resolvers.put(clazz.getName(), new ClassResolver<T>(implementationClass));
	}

	@Override
	public void setDefault(final String key, final Object value, final boolean initial) {
		if (initial || !this.defaultValues.containsKey(key)) {
			this.defaultValues.put(key, value);
		}
	}

	@Override
	public <T> void setDefault(final Class<T> clazz, final T instance, final boolean initial) {
		if (initial || !this.defaultInstances.containsKey(clazz.getName())) {
			this.defaultInstances.put(clazz.getName(), instance);
		}
	}

	@Override
	public <T> void setInstance(final Class<T> clazz, final T instance) {
		setInstance(clazz.getName(), instance);
	}

	@Override
	public void setInstance(final String key, final Object instance) {
		this.resolvers.put(key, new InstanceResolver<Object>(instance));
	}

	@Override
	public void setLong(final String key, final long value) {
		set(key, Long.valueOf(value));
	}

	@Override
	public <T> void setResolver(final Class<T> clazz, final IResolver<T> resolver) {
		this.resolvers.put(clazz.getName(), resolver);
	}

	@Override
	public void setStrings(final String key, final String... values) {
		set(key, values);
	}

	@Override
	public Object tryToGet(final String key) {
		Object value = this.explicitValues.get(key);
		return value != null ? value : this.defaultValues.get(key);
	}

	@Override
	public <T> T tryToGetAs(final String key, final Class<T> clazz) {
		Object value = tryToGet(key);
		return value == null ? null : convert(key, value, clazz);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T tryToResolve(final Class<T> clazz) {
		return (T) tryToResolve(clazz.getName());
	}

	@Override
	public Object tryToResolve(final String key) {
		IResolver<?> resolver = resolver(key);
		if (resolver == null || !resolver.canResolve()) {
			return null;
		}
		return resolver.resolve();
	}

	/**
	 * @return one 'key = value' line per defined key, sorted by key
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : asMap().entrySet()) {
			b.append(e.getKey()).append(" = ").append(e.getValue()).append("\n");
		}
		return b.toString();
	}

	/** @return the latest registration, else the default instance, else null */
	private IResolver<?> resolver(final String key) {
		IResolver<?> resolver = this.resolvers.get(key);
		if (resolver == null && this.defaultInstances.containsKey(key)) {
			resolver = new InstanceResolver<Object>(this.defaultInstances.get(key));
		}
		return resolver;
	}

	@SuppressWarnings("unchecked")
	private static <T> T convert(final String key, final Object value, final Class<T> clazz) {
		if (clazz == String.class) {
			return (T) render(value);
		}
		if (clazz == Boolean.class || clazz == boolean.class) {
			return (T) Boolean.valueOf(toBoolean(key, value));
		}
		if (clazz == Integer.class || clazz == int.class) {
			return (T) Integer.valueOf(toInteger(key, value));
		}
		if (clazz == Long.class || clazz == long.class) {
			return (T) Long.valueOf(toLong(key, value));
		}
		if (clazz == String[].class) {
			return (T) toStringArray(key, value);
		}
		return (T) value;
	}

	/** Strings as they are, arrays and collections joined with ',', others via toString. */
	private static String render(final Object value) {
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Object[]) {
			return join(Arrays.asList((Object[]) value));
		}
		if (value instanceof Collection) {
			return join((Collection<?>) value);
		}
		return String.valueOf(value);
	}

	private static String join(final Collection<?> values) {
		StringBuilder b = new StringBuilder();
		for (Object o : values) {
			if (b.length() > 0) {
				b.append(',');
			}
			b.append(o);
		}
		return b.toString();
	}

	private static boolean toBoolean(final String key, final Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			if (s.equalsIgnoreCase("true")) {
				return true;
			}
			if (s.equalsIgnoreCase("false")) {
				return false;
			}
		}
		throw unreadable(key, value, "boolean");
	}

	private static int toInteger(final String key, final Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				// reported below
			}
		}
		throw unreadable(key, value, "int");
	}

	private static long toLong(final String key, final Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				// reported below
			}
		}
		throw unreadable(key, value, "long");
	}

	/** String[] as it is, collections element-wise, a String split at ',' with trimmed parts. */
	private static String[] toStringArray(final String key, final Object value) {
		if (value instanceof String[]) {
			return (String[]) value;
		}
		if (value instanceof Collection) {
			Collection<?> c = (Collection<?>) value;
			String[] array = new String[c.size()];
			int i = 0;
			for (Object o : c) {
				array[i++] = String.valueOf(o);
			}
			return array;
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			if (s.length() == 0) {
				return new String[0];
			}
			String[] parts = s.split(",");
			for (int i = 0; i < parts.length; i++) {
				parts[i] = parts[i].trim();
			}
			return parts;
		}
		throw unreadable(key, value, "String[]");
	}

	private static ConfigException unreadable(final String key, final Object value, final String type) {
		return new ConfigException("Config key '" + key + "' has value '" + render(value) + "' that is not a " + type);
	}

}
