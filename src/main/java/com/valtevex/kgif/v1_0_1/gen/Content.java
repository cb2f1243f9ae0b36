/*
 * Binds a content element's text with two optional attributes, contentType and parseType. Unlike
 * 1.0.0, the text and contentType have setters, so content can be built for export. parseType has
 * only a getter and comes from unmarshalling alone.
 */
package com.valtevex.kgif.v1_0_1.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Element {@code <content contentType="..." parseType="...">content</content>}, the same shape as in
 * KGIF 1.0.0.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "content" })
public class Content {

	// @XmlValue: the element text.
	@XmlValue
	protected String content;
	// Null when the attribute is absent, and omitted on output when null.
	@XmlAttribute(name = "contentType")
	protected String contentType;
	// Optional as well; with no setter, it keeps whatever the read file held, or null.
	@XmlAttribute(name = "parseType")
	protected String parseType;

	public String getContent() {
		return this.content;
	}

	public void setContent(final String value) {
		this.content = value;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(final String value) {
		this.contentType = value;
	}

	public String getParseType() {
		return this.parseType;
	}

}
