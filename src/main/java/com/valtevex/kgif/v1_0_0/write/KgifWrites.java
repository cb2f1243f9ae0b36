package com.valtevex.kgif.v1_0_0.write;

import com.valtevex.kgif.v1_0_0.KgifIO;
import com.valtevex.kgif.v1_0_0.gen.Attribute;
import com.valtevex.kgif.v1_0_0.gen.Header;
import com.valtevex.kgif.v1_0_0.gen.Kgif;
import com.valtevex.kgif.v1_0_0.gen.Label;
import com.valtevex.kgif.v1_0_0.gen.Link;
import com.valtevex.kgif.v1_0_0.gen.Metadata;
import com.valtevex.kgif.v1_0_0.gen.Node;
import com.valtevex.kgif.v1_0_0.ioutils.KgifDump;

import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import javax.xml.bind.JAXBException;

/**
 * Static helpers that build KGIF headers, nodes, links and metadata.
 */
public class KgifWrites {

	public static final String DTD = "http://kgif.example/ns/kgif/v1.0.0/kgif_v1_0_0.dtd";
	public static final String VERSION_DATE = "2014-12-25";
	public static final String VERSION_NUMBER = "1.0.0";

	/**
	 * @param metadata
	 * @param key
	 * @param value
	 */
	public static void appendToMetadata(Metadata metadata, String key, String value) {
		// Always appends, even when the key already exists. The readers then return only the first
		// attribute with that name.
		assert metadata != null;
		Attribute attribute = new Attribute();
		attribute.setName(key);
		attribute.setvalue(value);
		metadata.getAttribute().add(attribute);
	}

	public static Header createHeader(String toolName, String toolVersionNumber,
			String fileCreationDate) {
		Header header = new Header();
		header.setToolVersionNumber(toolVersionNumber);
		header.setToolName(toolName);
		header.setFileCreated(fileCreationDate);
		// Stamped with the current time. WritingEntityHandler.onHeader stamps it again when the
		// header is written.
		header.setFileLastModified(HumanReadableText.fullDateTimeIso(System.currentTimeMillis()));
		return header;
	}

	/**
	 * Create Link with from to of given Nodes; your are responsible to set a useful
	 * link.id
	 * 
	 * @param from
	 *            must not be null
	 * @param rel
	 *            must not be null
	 * @param to
	 *            must not be null
	 * @return
	 */
	public static Link createLink(Node from, Node rel, Node to) {
		// Only the ids are copied, so later id changes on the nodes do not reach the link. The
		// link id stays null, so ValidatingEntityHandler skips its duplicate-id check.
		Link link = new Link();
		link.setFrom(from.getId());
		link.setType(rel.getId());
		link.setTo(to.getId());
		return link;
	}

	/**
	 * Create Link with from to ; your are responsible to set a useful link.id
	 * 
	 * @param fromId
	 * @param relId
	 * @param toId
	 * @return
	 */
	public static Link createLink(String fromId, String relId, String toId) {
		Link link = new Link();
		link.setFrom(fromId);
		link.setType(relId);
		link.setTo(toId);
		return link;
	}

	/**
	 * @param key
	 * @param value
	 * @return a new {@link Metadata} wrapping the given key/value pair as the one
	 *         and only {@link Attribute}
	 */
	public static Metadata createMetadata(String key, String value) {
		Metadata metadata = new Metadata();
		appendToMetadata(metadata, key, value);
		return metadata;
	}

	/**
	 * Create simple Node with the given label as plain string, if the label is
	 * not null; your are responsible to further setting fields like content.
	 * 
	 * @param id
	 *            must not be null
	 * @return new Node.
	 */
	public static Node createNode(String id, String label) {
		Node node = new Node();
		node.setId(id);
		if (label != null) {
			Label nodeLabel = new Label();
			// Plain labels get the XML Schema string datatype. A validator with allowed content
			// types must list it, or every such node is marked invalid.
			nodeLabel.setContentType("http://www.w3.org/2001/XMLSchema#string");
			nodeLabel.setvalue(label);
			node.setLabel(nodeLabel);
		}
		return node;
	}

	/**
	 * Create simple Node with the given label and label content type; your are
	 * responsible to further setting fields like content.
	 * 
	 * @param id
	 *            must not be null
	 * @return new Node.
	 */
	public static Node createNode(String id, String labelStr, String labelContentType) {
		// Unlike the two-argument form, this always sets a label, even for a null labelStr.
		// ValidatingEntityHandler then reports it as having no label content.
		Node node = new Node();
		node.setId(id);
		Label label = new Label();
		label.setContentType(labelContentType);
		label.setvalue(labelStr);
		node.setLabel(label);
		return node;
	}

	/**
	 * @param metadata
	 * @param attributeName
	 * @return the value or null if the metadata was null or if no attribute with
	 *         this name has been found
	 */
	public static String getMetadataAttribute(Metadata metadata, String attributeName) {
		if (metadata == null) {
			return null;
		}
		for (Attribute att : metadata.getAttribute()) {
			if (att.getName().equals(attributeName)) {
				return att.getvalue();
			}
		}
		return null;
	}

	/**
	 * @param args
	 * @throws JAXBException
	 */
	public static void main(String[] args) throws IOException, JAXBException {
		new File("src/main/resources/kgif_v1_0_0_sample.xml");
		File docFile = new File("/Users/someuser/Denkwerkzeug Knowledge Files/aaaa/kgif.xml");
		FileInputStream fis = new FileInputStream(docFile);
		Reader r = new InputStreamReader(fis, "UTF-8");
		Kgif document = KgifIO.readToDocument(r);
		KgifDump.dump(document);
	}

	/**
	 * Append an attribute to the given link with the given namespaced name
	 * 
	 * @param link
	 * @param prefixedName
	 * @param value
	 */
	public static void setMetadataAttribute(Link link, String prefixedName, String value) {
		// Repeated calls with the same name add several attributes. Metadata is created on first
		// use.
		Attribute attribute = new Attribute();
		attribute.setName(prefixedName);
		attribute.setvalue(value);
		Metadata metadata = link.getMetadata();
		if (metadata == null) {
			metadata = new Metadata();
			link.setMetadata(metadata);
		}
		metadata.getAttribute().add(attribute);
	}

	/**
	 * Append an attribute to the given node with the given namespaced name
	 * 
	 * @param node
	 * @param prefixedName
	 * @param value
	 */
	public static void setMetadataAttribute(Node node, String prefixedName, String value) {
		Attribute attribute = new Attribute();
		attribute.setName(prefixedName);
		attribute.setvalue(value);
		Metadata metadata = node.getMetadata();
		if (metadata == null) {
			metadata = new Metadata();
			node.setMetadata(metadata);
		}
		metadata.getAttribute().add(attribute);
	}

	/**
	 * @param namespaceMap
	 * @param metadata
	 *            must not be null
	 */
	public static void appendNamespaceMapToMetadata(Map<String, String> namespaceMap,
			Metadata metadata) {
		// This is the inverse of KgifReads.getNamespacesToMap: map key "ex" becomes attribute
		// "namespace-ex". The attribute order follows the map's iteration order.
		for (Map.Entry<String, String> e : namespaceMap.entrySet()) {
			appendToMetadata(metadata, "namespace-" + e.getKey(), e.getValue());
		}
	}

}
