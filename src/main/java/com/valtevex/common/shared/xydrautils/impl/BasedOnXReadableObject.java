package com.valtevex.common.shared.xydrautils.impl;

import com.valtevex.common.shared.xydrautils.IBasedOnXReadableObject;

import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableObject;

/**
 * Wraps a readable object. Equality and hash code are delegated to the wrapped object, like
 * {@link BasedOnXReadableModel} does for models.
 */
public class BasedOnXReadableObject implements IBasedOnXReadableObject {

	private static final long serialVersionUID = 3409391440761110180L;

	protected XReadableObject readableObject;

	/**
	 * DON'T USE THIS CONSTRUCTOR. It is only necessary for serialization!
	 **/
	protected BasedOnXReadableObject() {
	}

	@Override
	public boolean equals(final Object other) {
		// Any IBasedOnXReadableObject can be equal, so different wrappers of one object compare
		// equal. readableObject must be set, else this throws NullPointerException.
		return other instanceof IBasedOnXReadableObject
				&& this.readableObject.equals(((IBasedOnXReadableObject) other).getXObject());
	}

	@Override
	public int hashCode() {
		// This rests on the wrapped object, the same as equals, so the two stay consistent.
		return this.readableObject.hashCode();
	}

	@Override
	public XAddress getAddress() {
		return this.readableObject.getAddress();
	}

	@Override
	public XId getId() {
		return this.readableObject.getId();
	}

	@Override
	public XReadableObject getXObject() {
		return this.readableObject;
	}

}
