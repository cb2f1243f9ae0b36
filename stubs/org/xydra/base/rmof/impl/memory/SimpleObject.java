/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof.impl.memory;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XType;
import org.xydra.base.rmof.XRevWritableObject;

/**
 * A plain object: fields in creation order and a revision number (0 unless set).
 * GWT-translatable.
 */
public class SimpleObject implements XRevWritableObject, Serializable {

	private static final long serialVersionUID = 1L;

	private final XAddress address;

	private final Map<XId, SimpleField> fields = new LinkedHashMap<XId, SimpleField>();

	private long revisionNumber;

	/** @param address the object address; its repository and model parts may be null */
	public SimpleObject(final XAddress address) {
		this.address = address;
	}

	@Override
	public XAddress getAddress() {
		return this.address;
	}

	@Override
	public XId getId() {
		return this.address.getObject();
	}

	@Override
	public XType getType() {
		return XType.XOBJECT;
	}

	@Override
	public long getRevisionNumber() {
		return this.revisionNumber;
	}

	@Override
	public void setRevisionNumber(final long revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	@Override
	public boolean isEmpty() {
		return this.fields.isEmpty();
	}

	@Override
	public Iterator<XId> iterator() {
		return this.fields.keySet().iterator();
	}

	@Override
	public boolean hasField(final XId fieldId) {
		return this.fields.containsKey(fieldId);
	}

	@Override
	public SimpleField getField(final XId fieldId) {
		return this.fields.get(fieldId);
	}

	@Override
	public SimpleField createField(final XId fieldId) {
		SimpleField field = this.fields.get(fieldId);
		if (field == null) {
			field = new SimpleField(Base.toAddress(this.address.getRepository(), this.address.getModel(),
					this.address.getObject(), fieldId));
			this.fields.put(fieldId, field);
		}
		return field;
	}

	@Override
	public boolean removeField(final XId fieldId) {
		return this.fields.remove(fieldId) != null;
	}

	@Override
	public String toString() {
		return this.address.getObject() + "[rev " + this.revisionNumber + "]" + this.fields.values();
	}

}
