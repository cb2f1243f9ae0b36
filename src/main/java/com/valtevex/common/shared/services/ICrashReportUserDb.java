package com.valtevex.common.shared.services;

import java.util.Map;

/**
 * API service to add user info to crash reports.
 * 
 * Should be added to allow for search (email, username, uid) in crash reporting
 * 
 * 
 */
public interface ICrashReportUserDb {
	
	/**
	 * extract the relevant user information from the cookiemap and add acquired data to the context info
	 * 
	 * @param cookieInfo
	 * @param contextInfo
	 */
	void addInformationAboutUserFromCookie(Map<String,String> cookieInfo, Map<String,String> contextInfo);
	
}
