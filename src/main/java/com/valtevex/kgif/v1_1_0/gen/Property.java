/*
 * Binds a keyed value attached to another graph entity. The sourceEntityId attribute names the
 * owner by id, key names the property, and the content child holds the value text with its content
 * and parse types. Both id and metadata are optional.
 */
package com.valtevex.kgif.v1_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding of {@code <property id="..." sourceEntityId="..." key="...">} with its
 * {@code <content>} and optional {@code <metadata>}.
 */
@XmlRootElement(name = "property")
@XmlAccessorType(XmlAccessType.FIELD)
public class Property {

	/**
	 * Not declared required, so a property without a content element unmarshals with null here.
	 */
	protected Content content;

	protected Metadata metadata;

	/**
	 * Optional id, so a property may stay anonymous, unlike a node.
	 */
	@XmlAttribute(name = "id")
	protected String id;

	@XmlAttribute(name = "sourceEntityId", required = true)
	protected String sourceEntityId;

	@XmlAttribute(name = "key", required = true)
	protected String key;

	public String getId() {
		return this.id;
	}

	public void setId(final String value) {
		this.id = value;
	}

	public String getSourceEntityId() {
		return this.sourceEntityId;
	}

	public void setSourceEntityId(final String value) {
		this.sourceEntityId = value;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(final String value) {
		this.key = value;
	}

	public Content getContent() {
		return this.content;
	}

	public void setContent(final Content value) {
		this.content = value;
	}

	public Metadata getMetadata() {
		return this.metadata;
	}

	public void setMetadata(final Metadata value) {
		this.metadata = value;
	}

}
