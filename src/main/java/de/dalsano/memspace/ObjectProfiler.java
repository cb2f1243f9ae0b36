package de.dalsano.memspace;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Profiles the memory of an object graph. It walks all instance fields and array elements
 * reachable from the input by reflection and builds a tree of {@link ObjectProfileNode}s: each
 * object appears once, under the first reference found (breadth-first), further references only
 * raise its refcount. Each object node gets a shell child with the object's own (shallow) size,
 * so a node's size is its shallow size plus the sizes of the objects it owns in the tree.
 * <p>
 * Shallow sizes follow a fixed layout model of a 64-bit JVM with compressed references: 12-byte
 * object header, 16-byte array header, 4-byte references, primitives at their Java size, all
 * rounded up to 8 bytes. Static fields are not counted. Fields that reflection may not open (e.g.
 * JDK internals on Java 17) are not followed; their objects count only shallowly. Class objects
 * are counted shallowly too, so the profile does not wander into class loaders.
 */
final class ObjectProfiler {

	/** Per-class data: shallow size and the reference fields that can be followed. */
	private static final class ClassInfo {

		final Field[] refFields;
		final int shallowSize;

		ClassInfo(final int shallowSize, final Field[] refFields) {
			this.shallowSize = shallowSize;
			this.refFields = refFields;
		}
	}

	/** The shell of a non-array object. */
	private static final class ObjectShellProfileNode extends AbstractShellProfileNode {

		private final Class<?> type;

		ObjectShellProfileNode(final IObjectProfileNode p, final Class<?> type) {
			super(p);
			this.type = type;
		}

		@Override
		public String name() {
			return "<shell: " + typeName(this.type, false) + ">";
		}
	}

	private static final int ALIGNMENT = 8;
	private static final int ARRAY_HEADER_SIZE = 16;
	private static final int OBJECT_HEADER_SIZE = 12;
	private static final int REFERENCE_SIZE = 4;

	private ObjectProfiler() {
	}

	/**
	 * Rounds up to a multiple of 8, e.g. 17 becomes 24 and 24 stays 24.
	 */
	private static int align(final int size) {
		return (size + ALIGNMENT - 1) / ALIGNMENT * ALIGNMENT;
	}

	/**
	 * The cache lives for one profile() call only; each call creates a new map.
	 */
	private static ClassInfo classInfo(final Class<?> c, final Map<Class<?>, ClassInfo> cache) {
		ClassInfo info = cache.get(c);
		if (info == null) {
			// Fields of all superclasses add up, private ones included; gaps between fields are
			// not modelled, the sum is aligned once, e.g. 12 + int 4 + reference 4 = 20, aligned
			// 24.
			int size = OBJECT_HEADER_SIZE;
			final List<Field> refs = new ArrayList<Field>();
			for (Class<?> k = c; k != null; k = k.getSuperclass()) {
				for (final Field f : k.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					final Class<?> t = f.getType();
					size += valueSize(t);
					// A field that cannot be opened still adds to the size but is not followed;
					// trySetAccessible returns false rather than throwing. Fields of Class objects
					// are never followed.
					if (!t.isPrimitive() && c != Class.class && f.trySetAccessible()) {
						refs.add(f);
					}
				}
			}
			info = new ClassInfo(align(size), refs.toArray(new Field[refs.size()]));
			cache.put(c, info);
		}
		return info;
	}

	/**
	 * @param f
	 *            a field
	 * @param shortClassNames
	 *            if true, the declaring class is named without its package
	 * @return e.g. "com.x.Foo#items"
	 */
	static String fieldName(final Field f, final boolean shortClassNames) {
		return typeName(f.getDeclaringClass(), shortClassNames) + "#" + f.getName();
	}

	/**
	 * @param o
	 *            root of the object graph
	 * @return the root node of the profile
	 */
	static IObjectProfileNode profile(final Object o) {
		return profile(o, new String[0]);
	}

	/**
	 * @param o
	 *            root of the object graph
	 * @param classnamesToIgnore
	 *            fully qualified names of classes whose instances (other than the root) are left
	 *            out: neither counted nor followed
	 * @return the root node of the profile
	 */
	static IObjectProfileNode profile(final Object o, final String[] classnamesToIgnore) {
		// Names are matched exactly against getClass().getName(), so subclasses of an ignored
		// class are still profiled.
		final Set<String> ignored = new HashSet<String>(Arrays.asList(classnamesToIgnore));
		final Map<Class<?>, ClassInfo> classInfos = new HashMap<Class<?>, ClassInfo>();
		// Identity, not equals(): equal but distinct objects are both counted, and the objects'
		// own equals/hashCode are never called.
		final Map<Object, ObjectProfileNode> seen = new IdentityHashMap<Object, ObjectProfileNode>();
		// Every node in creation order, needed for the bottom-up finish pass below.
		final List<ObjectProfileNode> created = new ArrayList<ObjectProfileNode>();
		final ArrayDeque<ObjectProfileNode> queue = new ArrayDeque<ObjectProfileNode>();

		// The root is not checked against ignored names; it is marked seen so references back to
		// it only raise its refcount.
		final ObjectProfileNode root = new ObjectProfileNode(null, o, null);
		seen.put(o, root);
		created.add(root);
		queue.add(root);
		while (!queue.isEmpty()) {
			// FIFO order makes an object's owner the one reached by the fewest references from the
			// root.
			final ObjectProfileNode node = queue.poll();
			final Object obj = node.object;
			final Class<?> c = obj.getClass();
			if (c.isArray()) {
				final int length = Array.getLength(obj);
				final ArrayShellProfileNode shell = new ArrayShellProfileNode(node, c, length);
				// e.g. int[10] takes 16 + 10*4 = 56 bytes, Object[3] takes 16 + 3*4 = 28, aligned
				// 32; objects held in the elements count in their own nodes.
				shell.size = align(ARRAY_HEADER_SIZE + length * valueSize(c.getComponentType()));
				node.shell = shell;
				node.addFieldRef(shell);
				if (!c.getComponentType().isPrimitive()) {
					// Any array with a non-primitive component type is an Object[], so the cast
					// holds.
					final Object[] array = (Object[]) obj;
					for (int i = 0; i < length; ++i) {
						reference(node, array[i], new ArrayIndexLink(node.link, i), ignored, seen, created, queue);
					}
				}
			} else {
				final ClassInfo info = classInfo(c, classInfos);
				final ObjectShellProfileNode shell = new ObjectShellProfileNode(node, c);
				shell.size = info.shallowSize;
				node.shell = shell;
				node.addFieldRef(shell);
				for (final Field f : info.refFields) {
					final Object value;
					try {
						value = f.get(obj);
					} catch (final IllegalAccessException e) {
						// refFields holds only fields for which trySetAccessible succeeded, so
						// this is not expected.
						throw new IllegalStateException("Field was made accessible: " + f, e);
					}
					reference(node, value, new ClassFieldLink(f), ignored, seen, created, queue);
				}
			}
		}
		// children are created after their parents, so the reverse order finishes bottom-up
		for (int i = created.size() - 1; i >= 0; --i) {
			created.get(i).finish();
		}
		return root;
	}

	/**
	 * Handles one reference from node to value: a new child node for an unseen object, a refcount
	 * increment for a seen one, nothing for null and ignored classes.
	 */
	private static void reference(final ObjectProfileNode node, final Object value, final ILink link,
	        final Set<String> ignored, final Map<Object, ObjectProfileNode> seen, final List<ObjectProfileNode> created,
	        final ArrayDeque<ObjectProfileNode> queue) {
		// Null references and ignored objects add neither a node nor a refcount.
		if (value == null || ignored.contains(value.getClass().getName())) {
			return;
		}
		final ObjectProfileNode known = seen.get(value);
		// A seen object stays under its first owner; this reference only counts.
		if (known != null) {
			known.refcount++;
			return;
		}
		final ObjectProfileNode child = new ObjectProfileNode(node, value, link);
		seen.put(value, child);
		created.add(child);
		queue.add(child);
		// Only new objects become children, so each object appears in the tree once.
		node.addFieldRef(child);
	}

	/**
	 * @param c
	 *            a class, array class or primitive type
	 * @param shortClassNames
	 *            if true, the package is left out
	 * @return e.g. "java.util.ArrayList", "ArrayList", "int[][]"
	 */
	static String typeName(final Class<?> c, final boolean shortClassNames) {
		if (c.isArray()) {
			return typeName(c.getComponentType(), shortClassNames) + "[]";
		}
		final String name = c.getName();
		// For primitives and classes in the default package lastIndexOf gives -1 and the whole
		// name is kept; nested classes keep "Outer$Inner".
		return shortClassNames ? name.substring(name.lastIndexOf('.') + 1) : name;
	}

	/** @return bytes taken by a field or array element of the given type */
	private static int valueSize(final Class<?> t) {
		if (!t.isPrimitive()) {
			return REFERENCE_SIZE;
		}
		if (t == long.class || t == double.class) {
			return 8;
		}
		if (t == int.class || t == float.class) {
			return 4;
		}
		if (t == char.class || t == short.class) {
			return 2;
		}
		// boolean is counted as one byte, like byte.
		return 1; // boolean, byte
	}
}
