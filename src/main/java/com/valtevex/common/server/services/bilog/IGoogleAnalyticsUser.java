package com.valtevex.common.server.services.bilog;

/**
 * stats around an individual google analytics user
 * 
 * 
 */
public interface IGoogleAnalyticsUser {

	/**
	 * @return google analytics user_id
	 */
	long getGa31BitId();

	/**
	 * @return the most recent web visit time stamp
	 */
	long getLastVisitDate();

	/**
	 * @return the oldest web visit time ever seen
	 */
	long getFirstWebVisitDate();

	/**
	 * @return number of visits (from any devices) the user tracked
	 */

	long getSessionCount();

}
