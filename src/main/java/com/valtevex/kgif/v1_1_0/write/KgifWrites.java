/*
 * Static helpers that build the generated KGIF objects for writing: headers, nodes with typed
 * labels, links between node ids, and metadata attribute lists. Metadata and Attributes containers
 * are created on demand, so callers can add attributes to entities that have none yet.
 * appendToMetadata always adds a new attribute, while setMetadataAttribute replaces, adds or
 * removes the attribute with a given name. The main method reads a KGIF file into a document and
 * dumps it.
 */
package com.valtevex.kgif.v1_1_0.write;

import com.valtevex.kgif.v1_1_0.KgifIO;
import com.valtevex.kgif.v1_1_0.gen.Attribute;
import com.valtevex.kgif.v1_1_0.gen.Attributes;
import com.valtevex.kgif.v1_1_0.gen.Header;
import com.valtevex.kgif.v1_1_0.gen.Kgif;
import com.valtevex.kgif.v1_1_0.gen.Label;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.ioutils.KgifDump;

import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.bind.JAXBException;

public class KgifWrites {

	/**
	 * Schema location, version date and version number of the KGIF format these helpers target.
	 */
	public static final String XSD = "http://kgif.example/ns/kgif/v1.1.0/kgif_v1_1_0.xsd";

	public static final String VERSION_DATE = "2015-04-16";

	public static final String VERSION_NUMBER = "1.1.0";

	public static void appendToMetadata(final Metadata metadata,
			final String key, final String value) {
		assert metadata != null;
		// The attribute is appended without looking for an existing one, so two calls with the
		// same key leave two attributes of that name.
		final Attribute attribute = new Attribute();
		attribute.setName(key);
		attribute.setContent(value);
		Attributes atts = metadata.getAttributes();
		if (atts == null) {
			atts = new Attributes();
			metadata.setAttributes(atts);
		}
		atts.getAttribute().add(attribute);
	}

	public static Header createHeader(final String toolName,
			final String toolVersionNumber, final String fileCreationDate) {
		final Header header = new Header();
		header.setToolVersionNumber(toolVersionNumber);
		header.setToolName(toolName);
		header.setFileCreated(fileCreationDate);
		// fileLastModified is always set to the current time at creation, independent of the given
		// creation date.
		header.setFileLastModified(HumanReadableText
				.fullDateTimeIso(System.currentTimeMillis()));
		return header;
	}

	public static Link createLink(final Node node1, final Node node2,
			final Node node3) {
		// Only each node's id is used: node1 becomes the source, node2 the link type and node3 the
		// target.
		final Link link = new Link();
		link.setFrom(node1.getId());
		link.setType(node2.getId());
		link.setTo(node3.getId());
		return link;
	}

	public static Link createLink(final String from, final String type,
			final String to) {
		final Link link = new Link();
		link.setFrom(from);
		link.setType(type);
		link.setTo(to);
		return link;
	}

	public static Metadata createMetadata(final String key, final String value) {
		final Metadata metadata = new Metadata();
		appendToMetadata(metadata, key, value);
		return metadata;
	}

	/**
	 * Creates a {@link Node} of type string
	 * 
	 * @param label
	 *            can be null
	 */
	public static Node createNode(final String id, final String label) {
		final Node node = new Node();
		node.setId(id);

		// A null label leaves the node without a Label, which ValidatingEntityHandler marks
		// invalid when its job requires node labels.
		if (label != null) {
			final Label nodeLabel = new Label();
			// The label content type is the IRI of the XML Schema string datatype.
			nodeLabel.setContentType("http://www.w3.org/2001/XMLSchema#string");
			nodeLabel.setContent(label);
			node.setLabel(nodeLabel);
		}
		return node;
	}

	/**
	 * Creates a {@link Node} with arbitrary datatype
	 * 
	 * @param labelContentType
	 *            a absolute IRI
	 */
	public static Node createNode(final String id, final String labelStr,
			final String labelContentType) {
		final Node node = new Node();
		node.setId(id);

		// Unlike the two-argument version, a Label is always attached, even when labelStr or
		// labelContentType is null.
		final Label nodeLabel = new Label();
		nodeLabel.setContentType(labelContentType);
		nodeLabel.setContent(labelStr);
		node.setLabel(nodeLabel);

		return node;
	}

	public static void main(final String[] args) throws IOException,
			JAXBException {
		final File i = new File("src/main/resources/kgif_v1_1_0_sample.xml");
		final File f = new File(
				"/Users/example-user/Knowledge Files/sample/kgif.xml");
		final FileInputStream fis = new FileInputStream(f);
		// Decodes the file as UTF-8, parses it into a Kgif document, and prints it through
		// KgifDump.
		final Reader reader = new InputStreamReader(fis, "UTF-8");
		Kgif d = KgifIO.readToDocument(reader);
		KgifDump.dump(d);
	}

	public static void setMetadataAttribute(final Property property,
			final String key, final String value) {
		// Each entity overload creates and attaches an empty Metadata when none exists, then
		// delegates to the private method.
		Metadata metadata = property.getMetadata();
		if (metadata == null) {
			metadata = new Metadata();
			property.setMetadata(metadata);
		}
		setMetadataAttribute(metadata, key, value);
	}

	public static void setMetadataAttribute(final Link link,
			final String key, final String value) {
		Metadata metadata = link.getMetadata();
		if (metadata == null) {
			metadata = new Metadata();
			link.setMetadata(metadata);
		}
		setMetadataAttribute(metadata, key, value);
	}

	public static void setMetadataAttribute(final Node node,
			final String key, final String value) {
		Metadata metadata = node.getMetadata();
		if (metadata == null) {
			metadata = new Metadata();
			node.setMetadata(metadata);
		}
		setMetadataAttribute(metadata, key, value);
	}

	private static void setMetadataAttribute(final Metadata metadata,
			final String key, final String value) {
		Attributes atts = metadata.getAttributes();
		if (atts == null) {
			atts = new Attributes();
			metadata.setAttributes(atts);
		}
		// Only the first attribute whose name equals key is updated or removed.
		boolean found = false;
		for (Attribute attribute : atts.getAttribute()) {
			if (attribute.getName().equals(key)) {
				found = true;
				if (value == null) {
					// Breaking right after the removal stops the loop from continuing over the
					// list it just changed.
					atts.getAttribute().remove(attribute);
				} else {
					attribute.setContent(value);
				}
				break;
			}
		}

		// not yet there?
		if (value != null && !found) {
			final Attribute att = new Attribute();
			att.setName(key);
			att.setContent(value);
			atts.getAttribute().add(att);
		}
	}
}
