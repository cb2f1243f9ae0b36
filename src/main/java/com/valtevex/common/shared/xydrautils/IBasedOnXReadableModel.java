package com.valtevex.common.shared.xydrautils;

import org.xydra.annotations.Template;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XReadableModel;

/**
 * A {@link IBasedOnXReadableModel} is just a simple pegging interface. It uses
 * delegation pattern, and only delegates calls to the {@link XReadableModel}.
 */
public interface IBasedOnXReadableModel extends IBasedOnXReadableEntity {

	/**
	 * @return the id of this model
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
	 * provides a {@link XReadableModel}
	 * 
	 * @return the wrapped {@link XReadableModel}
	 */
	XReadableModel getXWritableModel();

}
