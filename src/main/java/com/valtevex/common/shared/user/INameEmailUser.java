package com.valtevex.common.shared.user;

import org.xydra.base.XId;

/**
 * A {@link INameEmail} User is an INameEmail with an XId
 */
public interface INameEmailUser extends INameEmail {

	/**
	 * Identity of the user; equality of users is based on this id.
	 */
	XId getId();

}
