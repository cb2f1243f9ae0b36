/*
 * Root JAXB binding of a KGIF 1.0.0 file, holding exactly one header and one graph; KgifIO in this
 * package unmarshals into this class.
 */
package com.valtevex.kgif.v1_0_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element {@code <kgif>} of a KGIF 1.0.0 document: one header, then one graph.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "header", "graph" })
@XmlRootElement(name = "kgif")
public class Kgif {

	// propOrder puts header before graph when marshalling; both fields are read-only here, with no
	// setters.
	@XmlElement(required = true)
	protected Header header;
	@XmlElement(required = true)
	protected Graph graph;

	public Header getHeader() {
		return this.header;
	}

	public Graph getGraph() {
		return this.graph;
	}

}
