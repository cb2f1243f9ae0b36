/*
 * Builds a tree of JSON values in memory and serializes it to text. Each node holds an ordered
 * list of plain values plus named child nodes, kept in insertion order by keys alongside map.
 * Dotted paths such as a.b.c are walked or created one segment at a time. The put methods write at
 * a path and remember that node in last, so a following add(String) or add(Collection) lands
 * there, and and() climbs back to the root. When serialized, a node becomes nothing, an array, a
 * bare value or an object, and an object lists its own values under _value or _values before its
 * keys.
 */
package de.dalsano.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xydra.core.serialize.json.JSONException;

/**
 * A light-weight JSON value builder.
 * 
 */
public class JON {
	
	/**
	 * Marks a node to steer how it is written when empty; only Array also changes how a non-empty
	 * node is written.
	 */
	enum JsonType {
		/** force the json output to be an array */
		Array,
		
		/** if this is empty, take out key */
		EmptyIsHidden,
		
		/** if this is empty, append null */
		EmptyIsNull,
		
		/** force the json output to be an object */
		Object
	};
	
	/**
	 * If the node has no value, the names are joined by spaces and stored only when the result is
	 * non-empty. Otherwise the existing string is split on spaces and merged with the new names in
	 * a sorted set, which drops duplicates and reorders: existing "b a" plus "a", "c" gives "a b
	 * c". More than one existing value throws IllegalStateException.
	 */
	public static void addCssClasses(JON jon, String path, String... classNames) {
		JON sub = jon.getOrCreateChildByPath(path);
		String existingString = (String)getSingleValue(sub);
		if(existingString == null) {
			String classNameString = cssClasses(classNames).toString();
			if(classNameString.length() > 0) {
				sub.getValues().add(classNameString);
			}
		} else {
			assert existingString.length() > 0;
			String[] existingClassNames = existingString.split(" ");
			SortedSet<String> allClassNames = new TreeSet<String>();
			allClassNames.addAll(Arrays.asList(existingClassNames));
			allClassNames.addAll(Arrays.asList(classNames));
			String allCss = cssClasses(allClassNames.toArray(new String[0])).toString();
			sub.setSingleValue(allCss);
		}
	}
	
	/**
	 * Anything not null, Boolean, Number or String is cast to JON, so another type fails with
	 * AssertionError when assertions are on and ClassCastException otherwise. A JSONException from
	 * number formatting is rethrown unchecked.
	 */
	private static void appendAsJson(StringBuilder b, Object o, int depth, boolean compact) {
		if(o == null) {
			b.append("null");
		} else if(o instanceof Boolean) {
			b.append(o.toString());
		} else if(o instanceof Number) {
			try {
				b.append(JsonCodec.numberToString((Number)o));
			} catch(JSONException e) {
				throw new RuntimeException("Error", e);
			}
		} else if(o instanceof String) {
			b.append(JsonCodec.quote((String)o));
		} else {
			assert o instanceof JON;
			JON jon = (JON)o;
			jon.appendToJson(b, depth, compact);
		}
	}
	
	/**
	 * Elements are separated by ", ". An element that is a JON with several values or any keys
	 * first starts a new line, indented one level deeper than depth.
	 */
	private static void appendAsJsonArray(StringBuilder b, List<Object> values, int depth, boolean compact) {
		b.append("[");
		for(int i = 0;i < values.size();i++) {
			if(i > 0) {
				b.append(", ");
			}
			Object value = values.get(i);
			if(value instanceof JON && ((JON)value).hasChildren()) {
				b.append("\n");
				indent(b, depth + 1);
			}
			appendAsJson(b, value, depth, compact);
		}
		b.append("]");
	}
	
	private static void appendAsJsonKey(StringBuilder b, String key, int depth, boolean compact) {
		b.append(JsonCodec.quote(key) + ":");
	}
	
	/**
	 * The node's own values come first, under _value when there is exactly one and as a _values
	 * array when there are more; the keys follow in insertion order. requireComma records whether
	 * a separator must precede the next entry written.
	 */
	private static void appendAsJsonObject(StringBuilder b, JON jon, int depth, boolean compact) {
		b.append("{ ");
		boolean requireComma = false;
		
		if(!jon.values.isEmpty()) {
			if(jon.values.size() == 1) {
				appendAsJsonKey(b, "_value", depth, compact);
				appendAsJson(b, jon.values.get(0), depth, compact);
			} else {
				appendAsJsonKey(b, "_values", depth, compact);
				appendAsJsonArray(b, jon.values, depth + 1, compact);
			}
			requireComma = true;
		}
		
		for(int k = 0;k < jon.keys.size();k++) {
			String key = jon.keys.get(k);
			JON sub = jon.map.get(key);
			// Only an empty child marked EmptyIsHidden is skipped, key included; a child with that
			// mark and some content is written normally.
			if(sub.isEmpty() && sub.fixedType == JsonType.EmptyIsHidden) {
				// don't append subJon which is hidden
			} else {
				// first child draws no comma, all successors draw one
				if(requireComma) {
					b.append(", ");
				}
				requireComma = false;
				// Both breaks can apply to the same key. A structured child after the first gets a
				// break at depth + 1, and in non-compact mode every key after the first also gets
				// one at depth + 2.
				if(k > 0 && sub.hasChildren()) {
					b.append("\n");
					indent(b, depth + 1);
				}
				if(k > 0 && !compact) {
					b.append("\n");
					indent(b, depth + 2);
				}
				appendAsJsonKey(b, key, depth, compact);
				// An untyped empty child prints null. Typed ones print [] for Array, {} for Object
				// and null for EmptyIsNull. EmptyIsHidden was filtered out above, so no current
				// constant reaches the default branch.
				if(sub.isEmpty()) {
					if(sub.fixedType == null) {
						b.append("null");
						requireComma = true;
					} else {
						switch(sub.fixedType) {
						case Array:
							b.append("[]");
							break;
						case Object:
							b.append("{}");
							break;
						case EmptyIsNull:
							b.append("null");
							break;
						default:
							throw new AssertionError();
						}
						requireComma = true;
					}
				} else {
					sub.appendToJson(b, depth + 1, compact);
					// don't require comma if this was the last entry
					if(k + 1 < jon.keys.size()) {
						requireComma = true;
					}
				}
			}
		}
		
		b.append("}");
	}
	
	/**
	 * Recursively mirrors the source's keyed children into the target. Missing keys are created at
	 * the end of the target's key order, and each target child's values are replaced by copies of
	 * the source child's. Target keys absent from the source are kept. A child's fixedType is
	 * filled only if unset, and target.last ends on the last copied child.
	 */
	private static void copyMap(JON source, JON target) {
		for(String key : source.keys) {
			JON sourceChild = source.get(key);
			JON targetChild = target.getOrCreateChildByKey(key);
			targetChild.values.clear();
			copyValues(sourceChild, targetChild);
			copyMap(sourceChild, targetChild);
			if(targetChild.fixedType == null) {
				targetChild.fixedType = sourceChild.fixedType;
			}
			target.last = targetChild;
		}
	}
	
	/**
	 * Nested JON values are deep-copied through copy(), while other values are added as the same
	 * objects.
	 */
	private static void copyValues(JON source, JON target) {
		for(Object sourceValue : source.values) {
			if(sourceValue instanceof JON) {
				JON targetValue = ((JON)sourceValue).copy();
				target.values.add(targetValue);
			} else {
				target.values.add(sourceValue);
			}
		}
	}
	
	/**
	 * @return a new empty JON object
	 */
	public static JON create() {
		return new JON(null);
	}
	
	/**
	 * Joins the names with single spaces. A null array or no names gives an empty builder.
	 */
	public static StringBuilder cssClasses(String... className) {
		StringBuilder b = new StringBuilder();
		if(className != null) {
			for(int i = 0;i < className.length;i++) {
				if(i > 0) {
					b.append(" ");
				}
				b.append(className[i]);
			}
		}
		return b;
	}
	
	/**
	 * Returns null for a missing node or one without values, and the sole value when there is
	 * exactly one. Several values throw an exception. Keyed children are ignored.
	 */
	private static Object getSingleValue(JON jon) throws IllegalStateException {
		if(jon == null) {
			return null;
		}
		if(jon.values.isEmpty()) {
			return null;
		} else if(jon.values.size() > 1) {
			throw new IllegalStateException("Contain more than 1 value");
		}
		return jon.values.get(0);
	}
	
	/**
	 * Append two spaces per depth level
	 */
	private static void indent(StringBuilder b, int depth) {
		for(int i = 0;i < depth;i++) {
			b.append("  ");
		}
	}
	
	/**
	 * toBoolean, toNumber and toString unwrap a JON by taking its single value and then cast it,
	 * so a value of the wrong type surfaces as ClassCastException.
	 */
	private static Boolean toBoolean(Object o) throws ClassCastException {
		if(o == null) {
			return null;
		} else if(o instanceof JON) {
			return (Boolean)getSingleValue((JON)o);
		} else {
			return (Boolean)o;
		}
	}
	
	private static Double toDouble(Number number) {
		if(number == null) {
			return null;
		}
		return number.doubleValue();
	}
	
	private static Integer toInt(Number number) {
		if(number == null) {
			return null;
		}
		return number.intValue();
	}
	
	private static Number toNumber(Object o) throws ClassCastException {
		if(o == null) {
			return null;
		} else if(o instanceof JON) {
			return (Number)getSingleValue((JON)o);
		} else {
			return (Number)o;
		}
	}
	
	private static String toString(Object o) throws ClassCastException {
		if(o == null) {
			return null;
		} else if(o instanceof JON) {
			return (String)getSingleValue((JON)o);
		} else {
			assert o instanceof String : "o=" + o + " (" + o.getClass() + ")";
			return (String)o;
		}
	}
	
	/**
	 * null means no forced type. It is set by the set* methods and adopted from merged or copied
	 * nodes.
	 */
	private JsonType fixedType = null;
	
	/**
	 * Records the insertion order of the keys in map, because the HashMap itself has no order;
	 * output follows this list.
	 */
	protected List<String> keys = new ArrayList<>();
	/**
	 * The node that add(String) and add(Collection) write to. It starts as this and is moved by
	 * putObjects, putObject and copyMap.
	 */
	protected JON last = this;
	protected Map<String, JON> map = new HashMap<>();
	/**
	 * null only for a root made by create(); getRoot and goUp follow it.
	 */
	protected JON parent;
	
	/**
	 * Each value must either be a String, a Boolean, a Number or a JON! If it's none of those, it isn't considered valid JSON.
	 */
	protected List<Object> values = new ArrayList<Object>();
	
	protected JON(JON parent) {
		this.parent = parent;
	}
	
	/**
	 * Unlike the private add(Object), this appends to this node itself rather than to last, and
	 * always nests the JON without merging.
	 */
	public JON add(JON jon) {
		values.add(jon);
		return this;
	}
	
	/**
	 * Add a value to this JON or to 'last' child JON if one exists
	 * 
	 * @param string
	 * @return this
	 */
	public JON add(String string) {
		return addToLast(string);
	}
	
	private JON addToLast(Object o) {
		last.add(o);
		return this;
	}
	
	/**
	 * A JON with at most one value and no keys is flattened: its value, if any, is appended here,
	 * and its fixedType is adopted when this node has none. Anything richer is nested as one
	 * value. Adding a JON that holds just "x" stores "x", and an empty JON adds nothing.
	 */
	private void add(Object value) {
		assert value != null;
		if(value instanceof JON) {
			JON jonValue = (JON)value;
			if(!jonValue.hasChildren()) {
				// merge instead of nesting
				values.addAll(jonValue.values);
				if(fixedType == null) {
					fixedType = jonValue.fixedType;
				}
			} else
				values.add(value);
		} else {
			values.add(value);
		}
	}
	
	/**
	 * Add all items from the given collection
	 * 
	 * @param coll
	 * @return this in order to append more to array
	 */
	public JON add(Collection<?> coll) {
		// Each element goes through add(Object) on last, so a null element trips the assertion and
		// leaf JONs are flattened.
		for(Object o : coll) {
			last.add(o);
		}
		return this;
	}
	
	public JON and() {
		return getRoot();
	}
	
	/**
	 * Creates the node if missing and stores appended alone when it has no value. Otherwise it
	 * appends to the existing value's toString: "a" with separator "," and "b" gives "a,b".
	 */
	public JON appendString(String path, String separator, String appended)
			throws IllegalStateException, ClassCastException {
		JON jon = getOrCreateChildByPath(path);
		Object o = getSingleValue(jon);
		if(o == null) {
			jon.setSingleValue(appended);
		} else {
			jon.setSingleValue(o.toString() + separator + appended);
		}
		return this;
	}
	
	/**
	 * An empty node writes nothing, so parents print empty children themselves. An Array-typed
	 * node is written as an array of its values only, even with one value, and its keys are left
	 * out.
	 */
	public void appendToJson(StringBuilder b, int depth, boolean compact) {
		if(isEmpty()) {
			return;
		} else if(isArray() || fixedType == JsonType.Array) {
			appendAsJsonArray(b, values, depth, compact);
		} else if(isSingleValue()) {
			appendAsJson(b, getSingleValue(this), depth, compact);
		} else {
			appendAsJsonObject(b, this, depth, compact);
		}
	}
	
	/**
	 * The copy shares the parent reference but is not registered among that parent's children.
	 */
	private JON copy() {
		JON copy = new JON(parent);
		copyValues(this, copy);
		copyMap(this, copy);
		if(fixedType != null) {
			copy.fixedType = fixedType;
		}
		return copy;
	}
	
	public JON createChildValue() {
		JON jon = new JON(this);
		values.add(jon);
		return jon;
	}
	
	public JON get(String path) {
		return getJonByPath(path);
	}
	
	public Boolean getBoolean(String path) throws IllegalStateException, ClassCastException {
		JON jon = getJonByPath(path);
		Object o = getSingleValue(jon);
		return toBoolean(o);
	}
	
	public Double getDouble(String path) throws IllegalStateException, ClassCastException {
		Number number = getNumber(path);
		return toDouble(number);
	}
	
	public Integer getInt(String path) throws IllegalStateException, ClassCastException {
		Number number = getNumber(path);
		return toInt(number);
	}
	
	private JON getJonByKey(String key) {
		return this.map.get(key);
	}
	
	/**
	 * Splits at the first dot and recurses, returning null as soon as a segment is missing; it
	 * never creates nodes.
	 */
	private JON getJonByPath(String path) {
		if(path.contains(".")) {
			int i = path.indexOf('.');
			assert i + 1 < path.length();
			String prefix = path.substring(0, i);
			String remainder = path.substring(i + 1);
			JON jon = getJonByKey(prefix);
			if(jon == null) {
				return null;
			}
			return jon.getJonByPath(remainder);
		}
		return getJonByKey(path);
	}
	
	private JON getOrCreateChildByPath(String path) {
		if(path.contains(".")) {
			int i = path.indexOf('.');
			assert i + 1 < path.length();
			String prefix = path.substring(0, i);
			String remainder = path.substring(i + 1);
			JON jon = getOrCreateChildByKey(prefix);
			return jon.getOrCreateChildByPath(remainder);
		}
		return getOrCreateChildByKey(path);
	}
	
	/**
	 * New keys are appended to keys so that output keeps insertion order.
	 */
	private JON getOrCreateChildByKey(String key) {
		JON jon;
		if(!this.map.containsKey(key)) {
			this.keys.add(key);
			jon = new JON(this);
			this.map.put(key, jon);
		} else {
			jon = this.map.get(key);
		}
		return jon;
	}
	
	/**
	 * Iterates the HashMap, so the order is not insertion order; keys holds that.
	 */
	public Set<Map.Entry<String, JON>> getKeyValueEntrySet() {
		return this.map.entrySet();
	}
	
	public Number getNumber(String path) throws IllegalStateException, ClassCastException {
		JON jon = getJonByPath(path);
		Object o = getSingleValue(jon);
		return toNumber(o);
	}
	
	private JON getRoot() {
		if(this.parent == null) {
			return this;
		}
		return this.parent.getRoot();
	}
	
	public String getString(String path) throws IllegalStateException, ClassCastException {
		JON jon = getJonByPath(path);
		Object o = getSingleValue(jon);
		return toString(o);
	}
	
	public List<Object> getValues() {
		return this.values;
	}
	
	/**
	 * Navigate to a child
	 * 
	 * @param path dot-separated path
	 * @return the child sub-JON at the given path, created if needed
	 */
	public JON goTo(String path) {
		return getOrCreateChildByPath(path);
	}
	
	public JON goUp() {
		return this.parent;
	}
	
	/**
	 * True for more than one value or any key; a single plain value does not count. This drives
	 * flattening in add(Object) and line breaks in output.
	 */
	private boolean hasChildren() {
		return this.values.size() > 1 || !this.map.isEmpty();
	}
	
	private boolean isArray() {
		return this.map.isEmpty() && this.values.size() > 1;
	}
	
	public boolean isArrayOrSingleValue() {
		return isSingleValue() || isArray();
	}
	
	public boolean isEmpty() {
		return this.map.isEmpty() && this.values.isEmpty();
	}
	
	public boolean isSingleValue() {
		// Also true for an empty node.
		return this.map.isEmpty() && this.values.size() <= 1;
	}
	
	/**
	 * A missing node, no value or a non-Boolean value gives false, but several values still throw
	 * an exception.
	 */
	public boolean isTrue(String path) throws IllegalStateException {
		JON jon = this.getJonByPath(path);
		if(jon == null) {
			return false;
		}
		Object v = getSingleValue(jon);
		return v instanceof Boolean && (Boolean)v;
	}
	
	/**
	 * Copy all entries from the other JON into this one. This should be used carefully, using {@link #putJON(String, JON...)} is probably simpler to
	 * use.
	 * 
	 * @param other
	 */
	public void putAll(JON other) {
		// Values at this level are appended, while keyed children get their values replaced, and
		// other's fixedType overrides this node's.
		copyValues(other, this);
		copyMap(other, this);
		if(other.fixedType != null) {
			this.fixedType = other.fixedType;
		}
	}
	
	public JON putBoolean(String path, Boolean... bool) {
		return putObjects(path, false, (Object[])bool);
	}
	
	public JON putInt(String path, Integer... integers) {
		return putObjects(path, false, (Object[])integers);
	}
	
	/**
	 * Allows a structured addition of objects to this JON. Each JON corresponds to a node in the resulting hierarchy. Use goTo(path) to add values
	 * to child nodes of this one.
	 * 
	 * @param path
	 * @param jon
	 * @return this
	 */
	public JON putJON(String path, JON... jon) {
		return putObjects(path, false, (Object[])jon);
	}
	
	public JON putNumber(String path, Number... number) {
		return putObjects(path, false, (Object[])number);
	}
	
	private JON putObject(String path, Object value) {
		assert value != null;
		JON jon = getOrCreateChildByPath(path);
		this.last = jon;
		jon.add(value);
		return this;
	}
	
	/**
	 * With append false, existing values at the path are replaced. A null array still creates the
	 * node and moves last, but leaves the existing values as they were. Each value passes through
	 * add(Object), so leaf JONs are merged into the node.
	 */
	private JON putObjects(String path, boolean append, Object... values) {
		JON jon = getOrCreateChildByPath(path);
		if(values != null) {
			if(!append) {
				if(!jon.values.isEmpty()) {
					// previously set values are replaced
					jon.values.clear();
				}
			}
			for(Object o : values) {
				assert o != null;
				jon.add(o);
			}
		}
		this.last = jon;
		return this;
	}
	
	public JON putString(String path, String... string) {
		return putObjects(path, false, (Object[])string);
	}
	
	/**
	 * Each setter overwrites the node's single fixedType, so the last call wins.
	 */
	public JON setTypeAsArray() {
		this.fixedType = JsonType.Array;
		return this;
	}
	
	public JON setEmptyIsHidden() {
		this.fixedType = JsonType.EmptyIsHidden;
		return this;
	}
	
	public JON setEmptyIsNull() {
		this.fixedType = JsonType.EmptyIsNull;
		return this;
	}
	
	public JON setTypeAsObject() {
		this.fixedType = JsonType.Object;
		return this;
	}
	
	/**
	 * Drops every existing value, so the node then holds exactly one.
	 */
	private void setSingleValue(Object o) {
		this.values.clear();
		this.values.add(o);
	}
	
	/**
	 * Rendering starts at depth 0; toString uses the compact form.
	 */
	public String toJson(boolean compact) {
		StringBuilder b = new StringBuilder();
		appendToJson(b, 0, compact);
		return b.toString();
	}
	
	@Override
	public String toString() {
		return toJson(true);
	}
}
