/*
 * Read-only JAXB binding of an attachment element, which maps only the element text.
 */
package com.valtevex.kgif.v1_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * JAXB binding of {@code <attachment>text</attachment>} in metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Attachment {

	@XmlValue
	protected String content;

	public String getContent() {
		return this.content;
	}

}
