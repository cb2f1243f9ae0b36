/*
 * Binds the display text of a node, plus an optional content type attribute. JAXB reads and writes
 * the fields directly.
 */
package com.valtevex.kgif.v1_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * JAXB binding of {@code <label contentType="...">text</label>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Label {

	/**
	 * The label text itself, mapped as the element's character data.
	 */
	@XmlValue
	protected String content;

	/**
	 * Optional, and null when the attribute is absent.
	 */
	@XmlAttribute(name = "contentType")
	protected String contentType;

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

}
