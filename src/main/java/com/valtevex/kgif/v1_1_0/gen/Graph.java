package com.valtevex.kgif.v1_1_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * JAXB binding of {@code <graph>}: a sequence of {@code <node>}, {@code <link>} and
 * {@code <property>} elements in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Graph {

	/**
	 * One mixed list keeps nodes, links and properties in document order; the element name picks
	 * the class on reading, the class picks the name on writing.
	 */
	@XmlElements({ @XmlElement(name = "node", type = Node.class), @XmlElement(name = "link", type = Link.class),
			@XmlElement(name = "property", type = Property.class) })
	protected List<Object> nodeOrLinkOrProperty;

	/**
	 * @return the live list of {@link Node}, {@link Link} and {@link Property} objects
	 */
	public List<Object> getNodeOrLinkOrProperty() {
		// An empty graph element gives an empty list, never null.
		if (this.nodeOrLinkOrProperty == null) {
			this.nodeOrLinkOrProperty = new ArrayList<Object>();
		}
		return this.nodeOrLinkOrProperty;
	}

}
