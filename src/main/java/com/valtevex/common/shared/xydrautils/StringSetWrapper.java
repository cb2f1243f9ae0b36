/*
 * Presents one string-set field of a wrapped object as a java.util.Set. Every read goes through
 * getValues, which fetches the set from the object each time. Every write goes through
 * StringSetFieldProperty together with the actor id from the base class. The bulk operations are
 * built from add, remove and contains, so their results report whether any single step changed the
 * set.
 */
package com.valtevex.common.shared.xydrautils;

import com.valtevex.common.shared.xydrautils.field.StringSetFieldProperty;
import com.valtevex.common.shared.xydrautils.impl.BasedOnXWritableObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class StringSetWrapper extends BasedOnXWritableObject implements Set<String> {
	
	private static final long serialVersionUID = 1L;
	
	static private final Logger log = LoggerFactory.getLogger(StringSetWrapper.class);
	
	private final StringSetFieldProperty stringSetProperty;
	
	public StringSetWrapper(XWritableObject xo, XId actorId, String fieldId) {
		super(xo, actorId);
		this.stringSetProperty = new StringSetFieldProperty(fieldId);
	}
	
	public StringSetWrapper(IBasedOnXWritableObject proto, String fieldId) {
		super(proto);
		this.stringSetProperty = new StringSetFieldProperty(fieldId);
	}
	
	public void addValue(String value) {
		this.stringSetProperty.addToCollection(getActorId(), getXObject(), value);
	}
	
	public Set<String> getValues() {
		return this.stringSetProperty.getValue(getXObject());
	}
	
	public boolean hasValue(String value) {
		return getValues().contains(value);
	}
	
	public void removeValue(String value) {
		this.stringSetProperty.removeFromCollection(getActorId(), getXObject(), value);
	}
	
	@Override
	public int size() {
		return getValues().size();
	}
	
	@Override
	public boolean isEmpty() {
		return getValues().isEmpty();
	}
	
	@Override
	public boolean contains(Object o) {
		return o instanceof String && hasValue((String)o);
	}
	
	@Override
	public Iterator<String> iterator() {
		return getValues().iterator();
	}
	
	@Override
	public Object[] toArray() {
		return getValues().toArray();
	}
	
	@Override
	public <T> T[] toArray(T[] a) {
		return getValues().toArray(a);
	}
	
	@Override
	public boolean add(String e) {
		// Presence is checked before adding, so the result follows the Set contract and is true
		// only when the value was new.
		boolean b = hasValue(e);
		addValue(e);
		return !b;
	}
	
	@Override
	public boolean remove(Object o) {
		// Non-string arguments are never stored, so they return false and trigger no removal.
		boolean b = contains(o);
		if(o instanceof String) {
			removeValue((String)o);
		}
		return b;
	}
	
	@Override
	public boolean addAll(Collection<? extends String> c) {
		boolean anyChange = false;
		for(String s : c) {
			anyChange |= add(s);
		}
		return anyChange;
	}
	
	@Override
	public boolean containsAll(Collection<?> c) {
		for(Object o : c) {
			// Any non-string element makes the result false, and an empty collection gives true.
			if(o instanceof String && hasValue((String)o)) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean retainAll(Collection<?> c) {
		// Values to drop are gathered first and removed afterwards, which keeps writes out of the
		// loop over this set; with {a, b}, retaining [a] removes b and returns true.
		List<String> toBeRemoved = new LinkedList<String>();
		for(String s : this) {
			if(!c.contains(s)) {
				toBeRemoved.add(s);
			}
		}
		return removeAll(toBeRemoved);
	}
	
	@Override
	public boolean removeAll(Collection<?> c) {
		boolean anyChange = false;
		for(Object o : c) {
			anyChange |= remove(o);
		}
		return anyChange;
	}
	
	@Override
	public void clear() {
		// Clearing passes no actor id, unlike addValue and removeValue.
		this.stringSetProperty.clear(getXObject());
	}
	
}
