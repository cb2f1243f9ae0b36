/*
 * Binds a property element, a key with content tied to the entity named by sourceEntityId, plus an
 * optional id and metadata. Every part has a getter and setter, so properties can be built for
 * export as well as read. KgifDump prints one as [id] key= 'content text', reading
 * getContent().getContent() directly, so it expects content to be present.
 */
package com.valtevex.kgif.v1_0_1.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element {@code <property id="..." sourceEntityId="..." key="...">} (id optional) with a
 * {@code <content>} and optional {@code <metadata>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "content", "metadata" })
@XmlRootElement(name = "property")
public class Property {

	// Child content element; propOrder writes it before metadata.
	protected Content content;
	// Optional metadata, null when absent.
	protected Metadata metadata;
	// Optional attribute, unlike sourceEntityId and key.
	@XmlAttribute(name = "id")
	protected String id;
	// Required: names the entity this property belongs to.
	@XmlAttribute(name = "sourceEntityId", required = true)
	protected String sourceEntityId;
	// Required property key, printed by KgifDump before the content.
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

	// Returns the stored Content or null; nothing is created on demand.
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
