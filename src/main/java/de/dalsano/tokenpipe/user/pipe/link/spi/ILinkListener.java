package de.dalsano.tokenpipe.user.pipe.link.spi;

import org.xydra.base.XId;

/**
 * An interface for classes who want to get notified if a link is found and want to do something with the
 * found link, e.g. count.
 * 
 */
public interface ILinkListener {

	/**
	 * Called once for each link found; linkTargetId may be absent when only the target name is
	 * known.
	 */
	void onLink(String linkTargetName, XId linkTargetId, String linkText, LinkCause linkCause, boolean createItems, Object ctx);

	/**
	 * Names are read back by valueOf from the "class-cause" token context, so renaming a constant
	 * breaks parsing of such tokens.
	 */
	enum LinkCause {
		app,
		autolink, // an automatic link, discovered due to auto-linking
		att,
		ext,
		prop, // Property entry
		query, // Query entry
		rel, // Link to a related item
		search, // Search field entry (an entry in an automatic search link)
		subpages, // Automatic item list
		system,
		url, // A fully qualified http link
		wikilink, // A link in the braced syntax [...]
		wikiword, // A plain old camel-case "word"
		item // A link to another item (within the local application)
	}
}
