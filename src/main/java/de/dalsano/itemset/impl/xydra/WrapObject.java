/*
 * Gives attribute-style access to a Xydra object, where the attributes are the object's fields and
 * their values. The constructor picks one of two modes. When bound to a WrapModel, it uses the
 * given object as is and takes its transaction from the model. Without a model, it wraps the
 * object in its own DiffWritableObject and builds the transaction from that. The remaining
 * XWritableObject methods pass straight to the held object.
 */
package de.dalsano.itemset.impl.xydra;

import de.dalsano.cmodel.fact.IHasAttributes;

import java.util.Iterator;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.XType;
import org.xydra.base.change.XTransaction;
import org.xydra.base.rmof.XWritableField;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.base.value.XValue;
import org.xydra.core.change.DiffWritableObject;

class WrapObject implements IHasAttributes, XWritableObject, IHasTransaction {

	private XWritableObject xo;
	private WrapModel wrapModel;

	/**
	 * With no model, the given object is wrapped and wrapModel stays null; the cast in
	 * toTransaction depends on this pairing.
	 */
	public WrapObject(WrapModel wrapModel, XWritableObject xo) {
		if (wrapModel == null) {
			this.xo = new DiffWritableObject(xo);
		} else {
			this.wrapModel = wrapModel;
			this.xo = xo;
		}
	}

	@Override
	public XValue getAttribute(XId propertyId) {
		XWritableField field = xo.getField(propertyId);
		if (field == null)
			return null;
		return field.getValue();
	}

	@Override
	public Iterator<XId> attributes() {
		return xo.iterator();
	}

	// write

	@Override
	public boolean setAttribute(XId propertyId, XValue propertyValue) {
		// Goes through createField so that a missing field is added before the value is set, and
		// returns setValue's result.
		return xo.createField(propertyId).setValue(propertyValue);
	}

	@Override
	public XTransaction toTransaction() {
		// A null wrapModel means the held object is the DiffWritableObject made in the
		// constructor.
		if (wrapModel == null) {
			return ((DiffWritableObject) xo).toTransaction();
		} else {
			return wrapModel.toTransaction();
		}
	}
	
	// -- 1:1

	@Override
	public int hashCode() {
		return xo.hashCode();
	}

	@Override
	public XType getType() {
		return xo.getType();
	}

	@Override
	public XWritableField getField(XId fieldId) {
		return xo.getField(fieldId);
	}

	@Override
	public XAddress getAddress() {
		return xo.getAddress();
	}

	@Override
	public boolean equals(Object obj) {
		return xo.equals(obj);
	}

	@Override
	public XId getId() {
		return xo.getId();
	}

	@Override
	public String toString() {
		return xo.toString();
	}

	@Override
	public boolean isEmpty() {
		return xo.isEmpty();
	}

	@Override
	public Iterator<XId> iterator() {
		return xo.iterator();
	}

	@Override
	public XWritableField createField(XId fieldId) {
		return xo.createField(fieldId);
	}

	@Override
	public boolean hasField(XId fieldId) {
		return xo.hasField(fieldId);
	}

	@Override
	public boolean removeField(XId fieldId) {
		return xo.removeField(fieldId);
	}

	@Override
	public long getRevisionNumber() {
		return xo.getRevisionNumber();
	}

}
