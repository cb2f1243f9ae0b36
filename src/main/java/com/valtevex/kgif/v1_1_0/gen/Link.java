/*
 * Describes one typed link of a KGIF graph. The from and to attributes hold endpoint ids, type
 * names the relation, and an optional metadata child adds attributes and attachments. Links sit in
 * a graph's mixed list next to nodes and properties.
 */
package com.valtevex.kgif.v1_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding of {@code <link id="..." from="..." type="..." to="...">} (id optional) with optional
 * {@code <metadata>}.
 */
@XmlRootElement(name = "link")
@XmlAccessorType(XmlAccessType.FIELD)
public class Link {

	/**
	 * The only child element, and null when no metadata element is present.
	 */
	protected Metadata metadata;

	/**
	 * Optional, unlike the three attributes below it.
	 */
	@XmlAttribute(name = "id")
	protected String id;

	/**
	 * Marked required for schema purposes; unmarshalling without validation leaves a missing value
	 * null.
	 */
	@XmlAttribute(name = "from", required = true)
	protected String from;

	@XmlAttribute(name = "type", required = true)
	protected String type;

	@XmlAttribute(name = "to", required = true)
	protected String to;

	public String getId() {
		return this.id;
	}

	public void setId(final String value) {
		this.id = value;
	}

	public String getFrom() {
		return this.from;
	}

	public void setFrom(final String value) {
		this.from = value;
	}

	public String getType() {
		return this.type;
	}

	public void setType(final String value) {
		this.type = value;
	}

	public String getTo() {
		return this.to;
	}

	public void setTo(final String value) {
		this.to = value;
	}

	public Metadata getMetadata() {
		return this.metadata;
	}

	public void setMetadata(final Metadata value) {
		this.metadata = value;
	}

}
