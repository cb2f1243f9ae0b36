package com.valtevex.common.shared;

/**
 * Global theme constants - Colors & fonts etc.
 *
 *
 */
public class CommonSkinConstants {

	public static double fontSizeSmall = 12.8;
	/**
	 * for disabled links or faint texts
	 */
	public static String colorFaint = "#A2A2A2";
	public static String colorSecondary = "#555555";
	public static String colorFocus = "#009EE0";
	/** last resort .. */
	public static String colorDefault = "#000";
	public static int transitionMillis = 500;

	/**
	 * Appends "px" to the double, so 12.8 yields "12.8px".
	 */
	public static String fontSizeSmall() {
		return fontSizeSmall + "px";
	}

	/**
	 * Returns e.g. "500ms" for the default of 500.
	 */
	public static String transitonMillis() {
		return transitionMillis + "ms";
	}


}
