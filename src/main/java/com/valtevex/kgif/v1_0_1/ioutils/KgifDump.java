package com.valtevex.kgif.v1_0_1.ioutils;

import com.valtevex.kgif.v1_0_1.gen.Attribute;
import com.valtevex.kgif.v1_0_1.gen.Content;
import com.valtevex.kgif.v1_0_1.gen.Graph;
import com.valtevex.kgif.v1_0_1.gen.Kgif;
import com.valtevex.kgif.v1_0_1.gen.Link;
import com.valtevex.kgif.v1_0_1.gen.Metadata;
import com.valtevex.kgif.v1_0_1.gen.Node;
import com.valtevex.kgif.v1_0_1.gen.Property;

/**
 * Prints KGIF 1.0.1 entities to System.out, as the 1.0.0 and 1.1.0 KgifDump do.
 */
public class KgifDump {

	/**
	 * Prints the schema version number and date, then every node, link and property in document
	 * order.
	 */
	public static void dump(final Kgif kgif) {
		// The header getters fall back to the 1.0.1 defaults, so these two lines print values even
		// when the attributes are absent.
		System.out.println(kgif.getHeader().getSchemaVersionNumber());
		System.out.println(kgif.getHeader().getSchemaVersionDate());
		Graph graph = kgif.getGraph();
		// Node, Link and Property are unrelated classes, so at most one of the three ifs matches
		// each element.
		for (Object o : graph.getNodeOrLinkOrProperty()) {
			if (o instanceof Node) {
				dump((Node) o);
			}
			if (o instanceof Link) {
				dump((Link) o);
			}
			if (o instanceof Property) {
				dump((Property) o);
			}
		}
	}

	private static void dump(final Link link) {
		// Null parts print as "null". A link without an id but with from a, type t and to b prints
		// LINK [null] a--(t)-->b.
		System.out.println("LINK [" + link.getId() + "] " + link.getFrom() + "--(" + link.getType() + ")-->" + link.getTo());
		dump(link.getMetadata());
	}

	private static void dump(final Property property) {
		// A property without content throws NullPointerException here, just as a node without a
		// label does below.
		System.out.println("PROPERTY [" + property.getId() + "] " + property.getKey() + "= '" + property.getContent().getContent() + "'");
		dump(property.getMetadata());
	}

	/**
	 * A null metadata block prints nothing.
	 */
	static void dump(final Metadata metadata) {
		if (metadata == null) {
			return;
		}
		// Attributes print in list order as name = content, one per line.
		for (Attribute att : metadata.getAttribute()) {
			System.out.println(att.getName() + " = " + att.getContent());
		}
	}

	private static void dump(final Node node) {
		// A node without a label throws NullPointerException here, as in 1.0.0 and 1.1.0.
		System.out.println("NODE [" + node.getId() + "] '" + node.getLabel().getContent() + "'");
		dump(node.getMetadata());
		// Content is optional, so it is checked here, unlike the label above.
		Content content = node.getContent();
		if (content != null) {
			System.out.println("CONTENT " + content.getContentType());
			System.out.println("'" + content.getContent() + "'");
		}
	}

	/**
	 * Node and Link go to their typed dumps; anything else, including a Property, is printed with
	 * toString.
	 */
	public static void dump(final Object o) {
		if (o instanceof Node) {
			dump((Node) o);
		} else if (o instanceof Link) {
			dump((Link) o);
		} else {
			// A null argument throws NullPointerException here. A Kgif or Metadata passed as
			// Object also lands here and prints via toString.
			System.out.println(o.toString());
		}
	}

}
