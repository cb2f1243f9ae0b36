package com.valtevex.common.shared.xydrautils;

import java.io.Serializable;

import org.xydra.annotations.Template;
import org.xydra.base.XAddress;
import org.xydra.base.XId;

/**
 * A {@link IBasedOnXReadableEntity} is just a simple pegging interface.
 * It uses delegation pattern, and only delegates calls to the
 * {@link XReadableModel} or {@link XReadableObject}.
 */
public interface IBasedOnXReadableEntity extends Serializable {

	/**
	 * Id and address come from the wrapped entity.
	 */
	@Template("Unique ID")
	XId getId();

	XAddress getAddress();

}
