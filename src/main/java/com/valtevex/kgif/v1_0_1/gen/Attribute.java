/*
 * JAXB binding of one name/value pair inside metadata; the element text maps to content and the
 * name XML attribute maps to name, and KgifDump prints each pair as name = content.
 */
package com.valtevex.kgif.v1_0_1.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Element {@code <attribute name="...">content</attribute>}, the same shape as in KGIF 1.0.0.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "content" })
public class Attribute {

	// @XmlValue: the element text, null if unmarshalling found none.
	@XmlValue
	protected String content;
	// Mapped from the name XML attribute.
	@XmlAttribute(name = "name", required = true)
	protected String name;

	public String getName() {
		return this.name;
	}

	public void setName(final String value) {
		this.name = value;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(final String value) {
		this.content = value;
	}

}
