/*
 * Uses the fields of a writable object as an index from key ids to value ids: the field id is the
 * key and the field's value is the mapped id. Every operation reads or writes the object directly,
 * so its fields and the index keys are the same set.
 */
package com.valtevex.common.shared.xydrautils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XValue;
import org.xydra.index.iterator.Iterators;

/**
 * Index in the scope of an object.
 */
public class XidIndex {
	
	private final XWritableObject baseObject;
	
	public XidIndex(XWritableObject baseObject) {
		this.baseObject = baseObject;
	}
	
	public XId lookupID(XId key) {
		XWritableField indexField = this.baseObject.getField(key);
		if(indexField == null) {
			return null;
		}
		// not exposing nulls in index so value of indexField is never null
		XId indexValue = (XId)indexField.getValue();
		assert indexValue != null : indexField.getValue();
		return indexValue;
	}
	
	public XId index(XId key, XId value) {
		if(key == null) {
			throw new IllegalArgumentException("key may not be null");
		}
		if(value == null) {
			throw new IllegalArgumentException("value may not be null");
		}
		// A missing field is created first, so the first index call for a key returns null and
		// later calls return the replaced id.
		XWritableField indexField = this.baseObject.getField(key);
		if(indexField == null) {
			indexField = this.baseObject.createField(key);
		}
		XValue xvalue = indexField.getValue();
		XId indexValue = (XId)xvalue;
		XId previous;
		if(indexValue == null) {
			previous = null;
		} else {
			previous = indexValue;
		}
		indexField.setValue(value);
		return previous;
	}
	
	public boolean contains(XId key) {
		assert key != null;
		return this.baseObject.hasField(key);
	}
	
	public void deindex(XId key) {
		assert key != null;
		// The boolean result of removeField is dropped, so callers cannot tell whether the key
		// existed.
		this.baseObject.removeField(key);
	}
	
	public void clear() {
		// The ids are copied into a set first, so no field is removed while the object's own
		// iterator is still in use.
		Collection<XId> ids = Iterators.addAll(this.baseObject.iterator(), new HashSet<XId>());
		for(XId id : ids) {
			this.baseObject.removeField(id);
		}
	}
	
	public Iterator<XId> keyIterator() {
		return this.baseObject.iterator();
	}
}
