package com.valtevex.common.server.services.bilog;

/**
 * A DB lookup for BI data about users.
 */
public interface IBiUserDb {

	/**
	 * Implementations may return null for an unknown subject.
	 */
	IGoogleAnalyticsUser getGoogleAnalyticsUserById(String subject);

}
