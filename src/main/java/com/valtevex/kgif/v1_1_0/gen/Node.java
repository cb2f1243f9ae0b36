/*
 * Binds one graph node: a required id attribute and optional label, content and metadata child
 * elements, each left null when absent.
 */
package com.valtevex.kgif.v1_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding of {@code <node id="...">} with optional {@code <label>}, {@code <content>} and
 * {@code <metadata>}.
 */
@XmlRootElement(name = "node")
@XmlAccessorType(XmlAccessType.FIELD)
public class Node {

	protected Label label;

	protected Content content;

	/**
	 * Uses the same Metadata type as links and properties, with attributes, attachments and
	 * extensions.
	 */
	protected Metadata metadata;

	/**
	 * Marked required for schema purposes only; an unmarshalled node without an id keeps null
	 * here.
	 */
	@XmlAttribute(name = "id", required = true)
	protected String id;

	public String getId() {
		return this.id;
	}

	public void setId(final String value) {
		this.id = value;
	}

	public Label getLabel() {
		return this.label;
	}

	public void setLabel(final Label value) {
		this.label = value;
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
