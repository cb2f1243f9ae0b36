/*
 * Carries the body text of a node or property, plus two optional XML attributes that tell how to
 * read it. Through field access, JAXB binds the fields directly.
 */
package com.valtevex.kgif.v1_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * JAXB binding of {@code <content contentType="..." parseType="...">text</content>}, e.g. parse type
 * "jspwiki+dwz" for wiki text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Content {

	/**
	 * A class with an XmlValue field may also map attributes, but no child elements.
	 */
	@XmlValue
	protected String content;

	/**
	 * Optional, like parseType, so it stays null when the attribute is absent.
	 */
	@XmlAttribute(name = "contentType")
	protected String contentType;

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

	public void setParseType(final String value) {
		this.parseType = value;
	}

}
