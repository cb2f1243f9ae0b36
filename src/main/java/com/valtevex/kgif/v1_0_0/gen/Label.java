/*
 * JAXB binding of a node's label: the element text plus an optional contentType, both settable so
 * a label can be built for output as well as read.
 */
package com.valtevex.kgif.v1_0_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Element {@code <label contentType="...">text</label>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
public class Label {

	// Element text, reached through the lowercase getvalue and setvalue methods.
	@XmlValue
	protected String value;
	// Null when the attribute is absent; JAXB leaves a null attribute out when marshalling.
	@XmlAttribute(name = "contentType")
	protected String contentType;

	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(final String value) {
		this.contentType = value;
	}

	public String getvalue() {
		return this.value;
	}

	public void setvalue(final String value) {
		this.value = value;
	}

}
