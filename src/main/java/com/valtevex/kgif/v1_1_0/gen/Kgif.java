package com.valtevex.kgif.v1_1_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * JAXB binding of the KGIF 1.1.0 root element: {@code <kgif>} with one {@code <header>} and
 * {@code <graph>} elements. {@link Footer} is listed so that a context made from this class can
 * marshal it, too.
 */
@XmlRootElement(name = "kgif")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(Footer.class)
public class Kgif {

	/**
	 * There is no setter, so the header comes only from unmarshalling; an instance made with new
	 * returns null here.
	 */
	@XmlElement(required = true)
	protected Header header;

	protected List<Graph> graph;

	public Header getHeader() {
		return this.header;
	}

	/**
	 * @return the live list of graphs
	 */
	public List<Graph> getGraph() {
		// A file with no graph elements gives an empty list, never null.
		if (this.graph == null) {
			this.graph = new ArrayList<Graph>();
		}
		return this.graph;
	}

}
