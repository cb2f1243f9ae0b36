/*
 * Looks up users, as INameEmailUser, either by their XId or by email address.
 */
package com.valtevex.common.shared.user.base;

import com.valtevex.common.shared.user.INameEmailUser;

import org.xydra.base.XId;

public interface ISharedBaseUserService {

	INameEmailUser getUserById(XId actor);

	INameEmailUser getUserByEmail(String email);

}
