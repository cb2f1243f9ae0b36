package com.valtevex.kgif.v1_1_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * JAXB binding of {@code <attributes>}: a list of {@code <attribute>} elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Attributes {

	protected List<Attribute> attribute;

	/**
	 * @return the live list of attributes
	 */
	public List<Attribute> getAttribute() {
		// Created on first access, so JAXB and callers fill the same list; the getter never
		// returns null.
		if (this.attribute == null) {
			this.attribute = new ArrayList<Attribute>();
		}
		return this.attribute;
	}

}
