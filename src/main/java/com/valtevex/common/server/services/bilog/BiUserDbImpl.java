/*
 * IBiUserDb implementation whose lookup returns null for any subject.
 */
package com.valtevex.common.server.services.bilog;

/**
 * Find infos about users
 */
public class BiUserDbImpl implements IBiUserDb {

	@Override
	public IGoogleAnalyticsUser getGoogleAnalyticsUserById(String subject) {
		return null;
	}

}
