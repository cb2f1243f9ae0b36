package com.valtevex.common.shared.user;

/**
 * Stored by name in the user object, so renaming or removing constants breaks already stored
 * values.
 */
public enum AccountState {

	/**
	 * User has registered herself
	 */
	registered,

	delegated,

	invited,

	/**
	 * An admin has created the account explicitly
	 */
	adminCreated,

	@Deprecated
	test,

	@Deprecated
	failed,

	news,

}
