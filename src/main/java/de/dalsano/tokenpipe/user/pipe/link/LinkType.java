/*
 * Kinds of link that LinkPipe distinguishes when emitting links.
 */
package de.dalsano.tokenpipe.user.pipe.link;

public enum LinkType {
	AutoWikiLink, CamelCaseWikiLink, ForcedBracedWikiLink, FullEmail, FullUrl, PartialUrlWithoutScheme,
}
