/*
 * Decides which JSPWiki page names get imported. isSelected accepts the built-in pages and any
 * name whose first character is not 0 to 3.
 */
package de.dalsano.ksource.impl.jspwiki;

import com.google.common.collect.Sets;

import java.util.Set;

public class MaxWikiConfig {

	public static final Set<String> builtInPagesList = Sets.newHashSet("AlexExample", "Entechnon");

	public static Set<String> hardPages = Sets.newHashSet("RDF", "rdfreactor", "REST", "RFC2616", "Security",
	        "SemanticWikiStateOfTheArt", "semediawiki", "text2structure", "w3", "Wandern", "WAVES", "WIF", "Wiki",
	        "WikiFeatures", "WikiSyntax", "WindowsDistribution", "WUI");

	/**
	 * For example, "2019Notes" is rejected and "Entechnon" is accepted at the first check; an
	 * empty name throws from charAt(0).
	 */
	static boolean isSelected(final String realPageName) {
		if (builtInPagesList.contains(realPageName)) {
			return true;
		}
		if (realPageName.charAt(0) == '0' || realPageName.charAt(0) == '1' || realPageName.charAt(0) == '2'
		        || realPageName.charAt(0) == '3') {
			return false;
		}
		if (realPageName.toLowerCase().startsWith("test")) {
			return true;
		}

		return true;
	}

}
