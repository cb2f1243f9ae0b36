package de.dalsano.mybase.model.names;

import com.google.common.net.InternetDomainName;

/**
 * Knows the valid top-level domain names (e.g. 'com', 'de', 'museum'). Uses the public suffix list
 * that guava ships.
 */
public class TopLevelDomainName {

	/**
	 * @param tld without the leading dot, any casing
	 * @return true if tld is a top-level domain known to the IANA root zone
	 */
	public static boolean isValid(final String tld) {
		// isValid comes first because from() throws IllegalArgumentException on a malformed name;
		// multi-label registry suffixes such as "co.uk" pass as well.
		return InternetDomainName.isValid(tld) && InternetDomainName.from(tld).isRegistrySuffix();
	}

}
