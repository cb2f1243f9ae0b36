package com.valtevex.common.shared.xydrautils;

import org.xydra.base.XId;

/**
 * A {@link IBasedOnXWritableEntity} is just a simple pegging interface.
 * 
 * It uses delegation pattern, and only delegates calls to the
 * {@link XWritableEntity}.
 */
public interface IBasedOnXWritableEntity extends IBasedOnXReadableEntity {

	/**
	 * The actor id is passed along with every change made through the wrapper.
	 */
	XId getActorId();

}
