/*
 * Uses a writable object as a unique index from values to ids. Each key value is converted to an
 * XId that names a field, and that field's value holds the indexed id. All object methods pass
 * straight through to the wrapped object, and the index methods are built on getField, createField
 * and removeField.
 */
package com.valtevex.common.shared.xydrautils;

import java.util.Iterator;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XType;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XValue;
import org.xydra.core.index.IBasicUniqueObjectIndex;
import org.xydra.core.index.impl.memory.IndexUtils;

/**
 * Uses an object as a unique index: each field is named after an index key and
 * holds the indexed {@link XId} as its value.
 */
@Deprecated
public class ObjectAsIndex implements XWritableObject, IBasicUniqueObjectIndex {
	
	private XWritableObject baseObject;
	
	@Override
	public XAddress getAddress() {
		return this.baseObject.getAddress();
	}
	
	@Override
	public XId getId() {
		return this.baseObject.getId();
	}
	
	@Override
	public XWritableField createField(XId fieldId) {
		return this.baseObject.createField(fieldId);
	}
	
	@Override
	public long getRevisionNumber() {
		return this.baseObject.getRevisionNumber();
	}
	
	@Override
	public XWritableField getField(XId fieldId) {
		return this.baseObject.getField(fieldId);
	}
	
	@Override
	public boolean removeField(XId fieldId) {
		return this.baseObject.removeField(fieldId);
	}
	
	@Override
	public boolean hasField(XId fieldId) {
		return this.baseObject.hasField(fieldId);
	}
	
	@Override
	public boolean isEmpty() {
		return this.baseObject.isEmpty();
	}
	
	@Override
	public Iterator<XId> iterator() {
		return this.baseObject.iterator();
	}
	
	/**
	 * Leaves baseObject null, and every delegating method reads that field.
	 */
	protected ObjectAsIndex() {
	}
	
	public ObjectAsIndex(XWritableObject baseObject) {
		this.baseObject = baseObject;
	}
	
	@Override
	public XId lookupID(XValue indexKey) {
		assert indexKey != null;
		// Every index method uses this same conversion, so a key maps to the same field name for
		// lookup, insert and removal.
		XId key = IndexUtils.valueToXId(indexKey);
		XWritableField indexField = getField(key);
		if(indexField == null) {
			return null;
		}
		// The cast relies on each index field holding an XId, which index ensures for the fields
		// it writes.
		XId indexValue = (XId)indexField.getValue();
		assert indexValue != null;
		return indexValue;
	}
	
	@Override
	public XId index(XValue key, XId value) {
		if(key == null) {
			throw new IllegalArgumentException("key may not be null");
		}
		if(value == null) {
			throw new IllegalArgumentException("value may not be null");
		}
		XId xid = IndexUtils.valueToXId(key);
		// The previous value is read from the field that createField returns for this key and is
		// then overwritten; a new field gives null.
		XWritableField indexField = this.createField(xid);
		XId indexValue = (XId)indexField.getValue();
		XId previous;
		if(indexValue == null) {
			previous = null;
		} else {
			previous = indexValue;
		}
		// A second call with the same key replaces the stored id and returns the first one, so
		// each key keeps exactly one id.
		indexField.setValue(value);
		return previous;
	}
	
	@Override
	public boolean contains(XValue indexKey) {
		assert indexKey != null;
		XId key = IndexUtils.valueToXId(indexKey);
		assert key != null;
		XWritableField indexField = getField(key);
		if(indexField == null) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public XId deindex(XValue key) {
		assert key != null;
		XId xid = IndexUtils.valueToXId(key);
		XWritableField indexField = getField(xid);
		if(indexField == null) {
			return null;
		}
		// not exposing nulls in index so value of indexField is never null
		XId indexValue = (XId)indexField.getValue();
		assert indexValue != null : "IndexField " + indexField.getId()
		        + " has a null value. Key = " + key;
		// The value is captured before removeField so it can still be returned after the field is
		// gone; a missing key returns null and changes nothing.
		XId previous = indexValue;
		removeField(xid);
		return previous;
	}
	
	/** @return the type of this entity */
	@Override
	public XType getType() {
		return XType.XOBJECT;
	}
	
}
