/*
 * Routes object creation through a DiffWritableModel built over the base model and hands out
 * WrapObjects bound to this wrapper. As a result, toTransaction on the wrapper or on any of its
 * objects returns the same model-wide transaction.
 */
package de.dalsano.itemset.impl.xydra;

import org.xydra.base.XId;
import org.xydra.base.change.XTransaction;
import org.xydra.base.rmof.XWritableModel;
import org.xydra.base.rmof.XWritableObject;
import org.xydra.core.change.DiffWritableModel;

public class WrapModel implements IHasTransaction {

	// write side for changes
	private final DiffWritableModel diffWritableModel;

	WrapModel(XWritableModel base) {
		diffWritableModel = new DiffWritableModel(base);
	}

	public WrapObject createObject(XId objectId) {
		XWritableObject xo = diffWritableModel.createObject(objectId);
		return new WrapObject(this, xo);
	}

	@Override
	public XTransaction toTransaction() {
		return diffWritableModel.toTransaction();
	}	
}
