/*
 * Prints a KGIF model to standard output for inspection. It prints the header's schema version
 * number and date, then each entry of the graph's mixed node-or-link list in document order.
 * Entries are routed by runtime type to per-type printers, which print one identifying line
 * followed by any metadata attributes as "name = value" lines. Nodes also print their content type
 * and quoted value when content is present.
 */
package com.valtevex.kgif.v1_0_0.ioutils;

import com.valtevex.kgif.v1_0_0.gen.Attribute;
import com.valtevex.kgif.v1_0_0.gen.Content;
import com.valtevex.kgif.v1_0_0.gen.Graph;
import com.valtevex.kgif.v1_0_0.gen.Kgif;
import com.valtevex.kgif.v1_0_0.gen.Link;
import com.valtevex.kgif.v1_0_0.gen.Metadata;
import com.valtevex.kgif.v1_0_0.gen.Node;

import java.util.List;

public class KgifDump {

	public static void dump(Kgif kgif) {
		System.out.println(kgif.getHeader().getSchemaVersionNumber());
		System.out.println(kgif.getHeader().getSchemaVersionDate());
		Graph graph = kgif.getGraph();
		// iterate over nodes and links and dump them
		List<Object> list = graph.getNodeOrLink();
		for (Object o : list) {
			// Two independent checks rather than else-if; an entry that is neither type is
			// silently skipped here, unlike in dump(Object).
			if (o instanceof Node) {
				dump((Node) o);
			}
			if (o instanceof Link) {
				dump((Link) o);
			}
		}
	}

	private static void dump(Link link) {
		System.out.println("LINK [" + link.getId() + "] " + link.getFrom() + "--(" + link.getType() + ")-->" + link.getTo());
		dump(link.getMetadata());
	}

	static void dump(Metadata metadata) {
		if (metadata == null)
			return;
		if (metadata.getAttribute() == null)
			return;
		for (Attribute att : metadata.getAttribute()) {
			System.out.println(att.getName() + " = " + att.getvalue());
		}
	}

	private static void dump(Node node) {
		// Assumes every node has a label; a node without one throws NullPointerException here.
		System.out.println("NODE [" + node.getId() + "] '" + node.getLabel().getvalue() + "'");
		dump(node.getMetadata());
		Content content = node.getContent();
		if (content != null) {
			System.out.println("CONTENT " + content.getContentType());
			System.out.println("'" + content.getvalue() + "'");
		}
	}

	/**
	 * Entry point for single list items: nodes and links go to their printers, anything else
	 * prints via toString, and null throws NullPointerException.
	 */
	public static void dump(Object o) {
		if (o instanceof Node) {
			Node node = (Node) o;
			dump(node);
		} else if (o instanceof Link) {
			Link link = (Link) o;
			dump(link);
		} else {
			System.out.println(o.toString());
		}
	}
}
