package com.valtevex.common.shared.user.base;

import org.xydra.base.XId;

/**
 * Keep an index for login-names (arbitrary and un-validated) and emails of
 * users
 */
public interface IIdentificationIndex {

	/**
	 * Old value may be null for a first assignment; the index is told both values so it can drop
	 * the old entry.
	 */
	void indexEmail(XId id, String oldEmail, String newEmail);

	void indexUsername(XId id, String oldUsername, String newUsername);

}
