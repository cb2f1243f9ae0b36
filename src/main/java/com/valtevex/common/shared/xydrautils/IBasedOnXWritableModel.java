package com.valtevex.common.shared.xydrautils;

import org.xydra.annotations.Template;
import org.xydra.base.XAddress;
import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableModel;

/**
 * A {@link IBasedOnXWritableModel} is just a simple pegging interface. It uses
 * delegation pattern, and only delegates calls to the {@link XWritableModel}.
 */
public interface IBasedOnXWritableModel extends IBasedOnXReadableModel,
        IBasedOnXWritableEntity {

	/**
	 * @return the id of this model
	 */
	@Override
	@Template("Unique ID")
	XId getId();

	/**
	 * Re-declared to merge the readable-model and writable-entity contracts.
	 */
	@Override
	XAddress getAddress();

	/**
	 * provides a {@link XWritableModel}
	 * 
	 * @return the wrapped {@link XWritableModel}
	 */
	XWritableModel getXWritableModel();

	/**
	 * Declared by both parents; overriding here settles one signature.
	 */
	@Override
	XId getActorId();

}
