package de.dalsano.tokenpipe.user.pipe.link.spi;

import de.dalsano.texthtml.text.AnnotatedString;
import de.dalsano.tokenpipe.user.pipe.link.LinkInfo;

/**
 * An {@link ILinkFinder} is able to discover links (or other items) inside a source {@link AnnotatedString}
 */
public interface ILinkFinder {

	/**
	 * Adds link annotations to annotatedContent in place; the call returns nothing.
	 */
	void findLinks(AnnotatedString<LinkInfo> annotatedContent);

}
