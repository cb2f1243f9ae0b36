package com.valtevex.kgif.v1_0_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element {@code <metadata>}: a list of {@code <attribute name="...">value</attribute>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "attribute" })
@XmlRootElement(name = "metadata")
public class Metadata {

	// The field is unannotated, so field access binds it to repeated attribute child elements
	// named after the field.
	protected List<Attribute> attribute;

	/**
	 * @return the live list; changes go into this metadata
	 */
	public List<Attribute> getAttribute() {
		// The list is created on first access, so an empty metadata element gives an empty list,
		// not null.
		if (this.attribute == null) {
			this.attribute = new ArrayList<Attribute>();
		}
		return this.attribute;
	}

}
