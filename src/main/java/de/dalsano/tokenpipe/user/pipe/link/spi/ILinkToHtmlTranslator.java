package de.dalsano.tokenpipe.user.pipe.link.spi;

import de.dalsano.tokenpipe.user.pipe.link.LinkType;

import org.xydra.base.XId;

/**
 * A {@link ILinkToHtmlTranslator} is able to create links
 */
public interface ILinkToHtmlTranslator {

	String createLink(String linkTargetName, XId linkTargetId, String linkText, LinkType linkType, ILinkListener.LinkCause linkCause, boolean createItems, boolean generateLinks, String caller);

}
