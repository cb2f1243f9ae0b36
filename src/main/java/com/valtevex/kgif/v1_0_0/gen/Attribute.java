/*
 * JAXB binding of one metadata pair: the required name XML attribute and the element's text,
 * filled directly into the fields because of FIELD access.
 */
package com.valtevex.kgif.v1_0_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Element {@code <attribute name="...">value</attribute>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
public class Attribute {

	// @XmlValue maps the element text, exposed through the lowercase getvalue and setvalue pair.
	@XmlValue
	protected String value;
	// Mapped from the name XML attribute.
	@XmlAttribute(name = "name", required = true)
	protected String name;

	public String getName() {
		return this.name;
	}

	public void setName(final String value) {
		this.name = value;
	}

	public String getvalue() {
		return this.value;
	}

	public void setvalue(final String value) {
		this.value = value;
	}

}
