package com.valtevex.kgif.v1_0_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Element {@code <graph>}: nodes and links in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "nodeOrLink" })
public class Graph {

	// The element name picks Node or Link. Both kinds share one list, so their interleaved
	// document order is kept.
	@XmlElements({ @XmlElement(name = "node", type = Node.class), @XmlElement(name = "link", type = Link.class) })
	protected List<Object> nodeOrLink;

	/**
	 * @return the live list of {@link Node} and {@link Link} objects
	 */
	public List<Object> getNodeOrLink() {
		// The list is created on first access, so the getter never returns null, even for an empty
		// graph.
		if (this.nodeOrLink == null) {
			this.nodeOrLink = new ArrayList<Object>();
		}
		return this.nodeOrLink;
	}

}
