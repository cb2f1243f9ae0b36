package com.valtevex.kgif.v1_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * JAXB binding of {@code <graphMetadata>} in the header: the {@code <metadata>} of one graph.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class GraphMetadata {

	/**
	 * Null when the graphMetadata element has no metadata child.
	 */
	protected Metadata metadata;

	public Metadata getMetadata() {
		return this.metadata;
	}

}
