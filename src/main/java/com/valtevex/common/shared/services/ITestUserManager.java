package com.valtevex.common.shared.services;

/**
 * Decides whether a user's errors are logged and whether the user counts as a tester; users are
 * given by address or id in one string.
 */
public interface ITestUserManager {
	
	/**
	 * Called before updating contextinfo at exception logging, to know whether we should really log or not
	 * 
	 * @return true if user is a tester or an admin or his/her info isn't ready (yet) - if so, we should treat the
	 *         user as if (s)he is a real user and log the error appropriately.
	 */
	public boolean shouldBeLoggedDespiteBeeingTesterOrAdmin(String userAddressOrId);
	
	/**
	 * quick check without loading history if user is a tester or not (or in danger of becoming a tester in the near
	 * future)
	 */
	public boolean isTestUser_onlyFastCheck(String userAddressOrId);
	
}
