package com.valtevex.kgif.v1_1_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding of {@code <metadata>}: optional {@code <attributes>}, then {@code <attachment>} and
 * {@code <extension>} elements.
 */
@XmlRootElement(name = "metadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class Metadata {

	/**
	 * A single optional wrapper, null when absent, unlike the two lists below, which are created
	 * on first access.
	 */
	protected Attributes attributes;

	protected List<Attachment> attachment;

	protected List<Extension> extension;

	public Attributes getAttributes() {
		return this.attributes;
	}

	public void setAttributes(final Attributes value) {
		this.attributes = value;
	}

	/**
	 * @return the live list of attachments
	 */
	public List<Attachment> getAttachment() {
		// An empty list means no attachment elements; JAXB and callers share this one instance.
		if (this.attachment == null) {
			this.attachment = new ArrayList<Attachment>();
		}
		return this.attachment;
	}

	/**
	 * @return the live list of extensions
	 */
	public List<Extension> getExtension() {
		if (this.extension == null) {
			this.extension = new ArrayList<Extension>();
		}
		return this.extension;
	}

}
