package de.dalsano.kfacet.impl.wiki;

import com.google.common.collect.Sets;

import de.dalsano.texthtml.text.TextTool;

import java.util.Collections;
import java.util.Set;

public class WikiConfig {

	/**
	 * A pagename should (probably) not be parsed for autolinks when it is in
	 * that list.
	 * 
	 * Convention: all lowercase
	 */
	@SuppressWarnings("unchecked")
	public static final Set<String> autoLinkBlackList = Collections.EMPTY_SET;

	/**
	 * Pages that are pre-known. Not in lower-case.
	 */
	public static final Set<String> builtInPagesList = Sets.newHashSet("DwzLeftMenu", "DwzMain", "DenkWerkzeug",
	        "SandBox", "CamelCase", "JSPWiki", "WikiPage", "StyleTest", "SyntaxTest");

	public static final int LONG_PAGE = 600;

	/**
	 * Any name starting with "dwz" counts as built in, regardless of case, besides the fixed list.
	 */
	public static boolean isBuiltIn(String pageName) {
		if (pageName.toLowerCase().startsWith("dwz"))
			return true;
		// Match is case-insensitive, as the list keeps mixed case.
		if (TextTool.contains(builtInPagesList, pageName, false))
			return true;
		return false;
	}

}
