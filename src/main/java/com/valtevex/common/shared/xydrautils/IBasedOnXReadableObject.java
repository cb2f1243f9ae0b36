package com.valtevex.common.shared.xydrautils;

import org.xydra.annotations.Template;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableObject;

/**
 * A {@link IBasedOnXReadableObject} is just a simple pegging interface.
 * 
 * It uses delegation pattern, and only delegates calls to the
 * {@link XReadableObject}.
 */
public interface IBasedOnXReadableObject extends IBasedOnXReadableEntity {

	/**
	 * @return the id of this object
	 */
	@Override
	@Template("Unique ID")
	XId getId();

	/**
	 * Re-declared only to narrow documentation; same contract as the parent.
	 */
	@Override
	XAddress getAddress();

	/**
	 * provides a {@link XReadableObject}
	 * 
	 * @return the wrapped {@link XReadableObject}
	 */
	XReadableObject getXObject();

}
