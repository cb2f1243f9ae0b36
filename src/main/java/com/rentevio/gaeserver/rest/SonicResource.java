/*
 * Holds shared constants and parameter checks for the REST resources. These are the JSONP callback
 * parameter name, the set of keys that SendResource keeps out of extension data, and helpers that
 * test for presence and validate identifiers.
 */
package com.rentevio.gaeserver.rest;

import com.google.gwt.regexp.shared.RegExp;

import java.util.HashSet;
import java.util.Set;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public abstract class SonicResource {
	
	public static final String CALLBACK = "callback";
	
	public static final Set<String> DEFINED_KEYS = new HashSet<String>();
	
	static {
		DEFINED_KEYS.add("category");
		DEFINED_KEYS.add("action");
		DEFINED_KEYS.add("label");
		DEFINED_KEYS.add("subject");
		DEFINED_KEYS.add("source");
		DEFINED_KEYS.add("key");
		DEFINED_KEYS.add("apikey");
		DEFINED_KEYS.add("when");
		DEFINED_KEYS.add("uniqueid");
		DEFINED_KEYS.add(CALLBACK);
		DEFINED_KEYS.add("__key__");
	}
	
	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(SonicResource.class);
	
	/**
	 * Null and the empty string both count as absent.
	 */
	protected static boolean isDefined(String s) {
		return s != null && !s.equals("");
	}
	
	/**
	 * The checks run in the order empty, pattern, length. The first failure appends its message to
	 * errors and throws with the whole accumulated text. A null value throws NullPointerException
	 * at the first check, and a 201-character value that matches the pattern fails only on length.
	 */
	protected static void checkValidIdentifier(RegExp pattern, String paramName, String paramValue,
	        StringBuilder errors) {
		if(paramValue.equals("")) {
			errors.append("Parameter '" + paramName + "' may not be empty.");
			throw new IllegalArgumentException(errors.toString());
		}
		
		boolean matches = pattern.test(paramValue);
		if(!matches) {
			errors.append("Parameter '" + paramName + "' is not a valid identifier. "
			        + "Must match '" + pattern.getSource() + " (Java)' "
			        + "See http://doc.example.");
			throw new IllegalArgumentException(errors.toString());
		}
		
		if(paramValue.length() > 200) {
			errors.append("Parameter '" + paramName + "' has a value that is too long. Over 200 characters.");
			throw new IllegalArgumentException(errors.toString());
		}
	}
}
