package de.dalsano.cmodel.fact;

import java.util.Iterator;

import org.xydra.base.XId;
import org.xydra.base.value.XValue;

public interface IHasReadableAttributes {

	/**
	 * Get an attribute that was attached to the object, see
	 * {@link IHasAttributes#setAttribute(XId, XValue)}
	 * 
	 * @param key
	 *            identifying a value
	 * @return the {@link XValue} instance stored under the given key, or null
	 *         if no such key is known
	 */
	XValue getAttribute(XId key);

	/**
	 * Iterates the keys accepted by getAttribute.
	 */
	public Iterator<XId> attributes();

}
