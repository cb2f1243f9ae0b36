/*
 * ICrashReportUserDb implementation that ignores the cookies and always records _username as
 * "no-authentication-infos" in the crash info map.
 */
package com.valtevex.common.server.services.crashreport;

import com.valtevex.common.shared.services.ICrashReportUserDb;

import java.util.Map;

public class CrashReportUserDb implements ICrashReportUserDb {

	/**
	 * @param crashInfoMap
	 *            that can be added to
	 */
	@Override
	public void addInformationAboutUserFromCookie(Map<String, String> cookieMap, Map<String, String> crashInfoMap) {
		String username = "no-authentication-infos";
		crashInfoMap.put("_username", username);
	}

}
