/*
 * Holds one name and value pair of KGIF metadata. Through field access, JAXB fills and writes the
 * two fields directly, and the getters and setters serve program code.
 */
package com.valtevex.kgif.v1_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * JAXB binding of {@code <attribute name="...">value</attribute>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Attribute {

	/**
	 * The element's text body, not a child element.
	 */
	@XmlValue
	protected String content;

	/**
	 * Marked required for schema purposes; without schema validation, a missing name unmarshals as
	 * null.
	 */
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
