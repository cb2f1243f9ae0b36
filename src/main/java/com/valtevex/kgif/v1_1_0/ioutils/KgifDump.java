/*
 * Prints a KGIF document to standard output as readable text. It prints the header's schema
 * version number and date, then for each graph a separator line and one line per node, link or
 * property, each followed by its metadata. The public dump(Kgif) walks the graphs and checks each
 * entry's runtime type, and the casts make overload resolution pick the matching private typed
 * method. Metadata is printed as its attributes, followed by each attachment and extension passed
 * to whichever dump overload matches its static type.
 */
package com.valtevex.kgif.v1_1_0.ioutils;

import com.valtevex.kgif.v1_1_0.gen.Attachment;
import com.valtevex.kgif.v1_1_0.gen.Attribute;
import com.valtevex.kgif.v1_1_0.gen.Attributes;
import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Extension;
import com.valtevex.kgif.v1_1_0.gen.Graph;
import com.valtevex.kgif.v1_1_0.gen.Kgif;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;

import java.util.List;

public class KgifDump {

	/**
	 * Entries in the mixed list that are not a Node, Link or Property are skipped without output.
	 */
	public static void dump(Kgif kgif) {
		// Expects a header to be present; a null header throws NullPointerException here.
		System.out.println(kgif.getHeader().getSchemaVersionNumber());
		System.out.println(kgif.getHeader().getSchemaVersionDate());

		List<Graph> graphs = kgif.getGraph();
		for (Graph graph : graphs) {
			System.out.println("Graph ------------------");

			List<Object> list = graph.getNodeOrLinkOrProperty();
			for (Object o : list) {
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
	}

	private static void dump(Link link) {
		System.out.println("LINK [" + link.getId() + "] " + link.getFrom() + "--(" + link.getType() + ")-->"
				+ link.getTo());
		// Metadata may be null; the metadata overload then prints nothing.
		dump(link.getMetadata());
	}

	private static void dump(Property property) {
		// Expects every property to carry content, since getContent() is dereferenced without a
		// null check.
		System.out.println("PROPERTY [" + property.getId() + "] " + property.getKey() + "= '"
				+ property.getContent().getContent() + "'");
		dump(property.getMetadata());
	}

	/**
	 * Package-visible so other classes in this package can reuse it; each attribute prints as
	 * "name = content", e.g. "lang = en".
	 */
	static void dump(Metadata metadata) {
		if (metadata == null) {
			return;
		}
		Attributes atts = metadata.getAttributes();
		if (atts != null) {
			for (Attribute att : atts.getAttribute()) {
				System.out.println(att.getName() + " = " + att.getContent());
			}
		}
		List<Attachment> attachments = metadata.getAttachment();
		if (attachments != null) {
			for (Attachment attachment : attachments) {
				dump(attachment);
			}
		}
		List<Extension> extensions = metadata.getExtension();
		if (extensions != null) {
			for (Extension extension : extensions) {
				dump(extension);
			}
		}
	}

	private static void dump(Node node) {
		// A missing label prints as empty quotes, e.g. NODE [n1] ''.
		System.out.println("NODE [" + node.getId() + "] '"
				+ (node.getLabel() == null ? "" : node.getLabel().getContent()) + "'");
		dump(node.getMetadata());
		dump(node.getContent());
	}

	private static void dump(Content content) {
		if (content != null) {
			System.out.println("CONTENT " + content.getContentType());
			System.out.println("'" + content.getContent() + "'");
		}
	}

	/**
	 * Only Node and Link get formatted output; anything else, Property included, falls back to
	 * toString(), and a null argument throws NullPointerException.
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
