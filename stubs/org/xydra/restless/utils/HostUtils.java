/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.restless.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

/**
 * The local host, the local user and checks for local requests.
 */
public class HostUtils {

	/**
	 * @return the name of the local host
	 * @throws IllegalStateException if it cannot be determined
	 */
	public static String getLocalHostname() {
		String name = getLocalHostnameOrNull();
		if (name == null) {
			throw new IllegalStateException("Could not determine the local host name");
		}
		return name;
	}

	/** @return the name of the local host, or null if it cannot be determined */
	public static String getLocalHostnameOrNull() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/** @return the name of the operating system user running this JVM */
	public static String getLocalUserName() {
		return System.getProperty("user.name");
	}

	/** @return true if the request comes from a loopback address of this machine */
	public static boolean isLocalRequest(final HttpServletRequest req) {
		try {
			return InetAddress.getByName(req.getRemoteAddr()).isLoopbackAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}

}
