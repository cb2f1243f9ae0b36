package com.valtevex.common.client.view.forms;

import org.xydra.annotations.Setting;

/**
 * Constants used by the view, such as keys for validation error messages.
 */
@Setting("css classes, spinner HTML, p13n keys for validation errors")
public class ViewConstants {
	
	/**
	 * Show this message to the user, if the user left a required email input
	 * empty
	 */
	public static final String INVALID_EMAIL_REQUIRED_BUT_EMPTY = "Global__errorNoEmailAddress__pageMessage";
	
	/**
	 * Show this message to the user, if the user entered an invalid email
	 * address
	 */
	public static final String INVALID_BAD_EMAIL = "Global__errorInvalidEmail__pageMessage";
	
}
