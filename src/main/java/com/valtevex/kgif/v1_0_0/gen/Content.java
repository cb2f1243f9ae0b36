/*
 * Read-only JAXB binding of a node's content element with its text and optional contentType; with
 * no setters, values arrive only through unmarshalling.
 */
package com.valtevex.kgif.v1_0_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Element {@code <content contentType="...">text</content>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
public class Content {

	@XmlValue
	protected String value;
	// Optional; null when the XML attribute is absent.
	@XmlAttribute(name = "contentType")
	protected String contentType;

	public String getContentType() {
		return this.contentType;
	}

	public String getvalue() {
		return this.value;
	}

}
