/*
 * Mutable record of one found link: its type is fixed at construction, while target id or name,
 * cause, text and an optional problem message, which marks it invalid, are filled in later.
 */
package de.dalsano.tokenpipe.user.pipe.link;

import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import org.xydra.base.XId;

public class LinkInfo {
	private XId linkTargetId;
	/**
	 * Stays null until set; LinkTool.fireLink asserts it is set, and LinkPipe fills it in itself
	 * only for AutoWikiLink.
	 */
	private ILinkListener.LinkCause linkCause;
	private String linkTargetName;
	private String linkText;
	private final LinkType linkType;
	private String problem = null;

	public LinkInfo(final LinkType linkType) {
		assert linkType != null;
		this.linkType = linkType;
	}

	/**
	 * Autolinker uses this form, passing the matched item id as the target.
	 */
	public LinkInfo(final LinkType linkType, final XId id) {
		this(linkType);
		assert id != null;
		this.linkTargetId = id;
	}

	public XId getLinkTargetId() {
		return this.linkTargetId;
	}

	public ILinkListener.LinkCause getLinkCause() {
		return this.linkCause;
	}

	public String getLinkTargetName() {
		return this.linkTargetName;
	}

	public String getLinkText() {
		return this.linkText;
	}

	public LinkType getLinkType() {
		return this.linkType;
	}

	public String getProblem() {
		return this.problem;
	}

	/** @return true if no problem has been set */
	public boolean isValid() {
		return this.problem == null;
	}

	public void setLinkCause(ILinkListener.LinkCause linkCause) {
		this.linkCause = linkCause;
	}

	public void setLinkTargetName(String linkTargetName) {
		this.linkTargetName = linkTargetName;
	}

	/**
	 * Text may only be set non-null; LinkPipe falls back to the annotated substring when none was
	 * set.
	 */
	public void setLinkText(String linkText) {
		assert linkText != null;
		this.linkText = linkText;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}
}
