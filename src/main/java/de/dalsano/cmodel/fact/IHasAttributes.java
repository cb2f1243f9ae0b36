package de.dalsano.cmodel.fact;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;

/**
 * An interface to arbitrary (info-key, info-value) pairs attached to a
 * persistent object.
 */
public interface IHasAttributes extends IHasReadableAttributes {

	/**
	 * Set the attribute identified by XId. Otherwise if the attribute already
	 * exists the existing value is overwritten.
	 * 
	 * @param key
	 *            identifying a value
	 * @param value
	 *            to store
	 * 
	 * @return false if the value was already set and we did not change anything
	 */
	boolean setAttribute(XId key, XValue value);
}
