/*
 * Builders and mutators for KGIF model objects: headers, links, nodes with typed labels, and
 * key/content metadata attributes. Metadata is an ordered attribute list. appendToMetadata always
 * adds a new entry, while setMetadataAttribute replaces, removes or adds one entry per key and
 * creates missing Metadata on its owner. Namespace maps are flattened into attributes named
 * "namespace-" plus the prefix, the form KgifReads.getNamespacesToMap reads back. A main method
 * reads a KGIF file and dumps it.
 */
package com.valtevex.kgif.v1_0_1.write;

import com.valtevex.kgif.v1_0_1.KgifIO;
import com.valtevex.kgif.v1_0_1.gen.Attribute;
import com.valtevex.kgif.v1_0_1.gen.Header;
import com.valtevex.kgif.v1_0_1.gen.Kgif;
import com.valtevex.kgif.v1_0_1.gen.Label;
import com.valtevex.kgif.v1_0_1.gen.Link;
import com.valtevex.kgif.v1_0_1.gen.Metadata;
import com.valtevex.kgif.v1_0_1.gen.Node;
import com.valtevex.kgif.v1_0_1.gen.Property;
import com.valtevex.kgif.v1_0_1.ioutils.KgifDump;

import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import javax.xml.bind.JAXBException;

public class KgifWrites {

  /**
   * Public and system identifier of the KGIF document type; WritingEntityHandler writes the same
   * value into its DOCTYPE.
   */
  public static final String DTD = "http://kgif.example/ns/kgif/v1.0.0/kgif_v1_0_1.dtd";
  public static final String VERSION_DATE = "2014-12-25";
  public static final String VERSION_NUMBER = "1.0.1";

  /**
   * Appends without checking for an existing key, so two calls with the same key leave two
   * attributes; the metadata must not be null.
   */
  public static void appendToMetadata(Metadata metadata, String key, String value) {
    assert metadata != null;
    final Attribute attribute = new Attribute();
    attribute.setName(key);
    attribute.setContent(value);
    metadata.getAttribute().add(attribute);
  }

  /**
   * Convenience method to create a header object.
   *
   * @param toolName name of the writing tool
   * @param fileCreationDate as DateTime format
   */
  public static Header createHeader(String toolName, String toolVersionNumber, String fileCreationDate) {
    final Header header = new Header();
    header.setToolVersionNumber(toolVersionNumber);
    header.setToolName(toolName);
    header.setFileCreated(fileCreationDate);
    // The last-modified field is stamped with the current time, while the creation date is taken
    // from the caller unchanged.
    header.setFileLastModified(HumanReadableText.fullDateTimeIso(System.currentTimeMillis()));
    return header;
  }

  /**
   * Links refer to nodes by id only, so all three nodes must already have ids; the Node objects
   * themselves are not kept.
   */
  public static Link createLink(Node from, Node type, Node to) {
    final Link link = new Link();
    link.setFrom(from.getId());
    link.setType(type.getId());
    link.setTo(to.getId());
    return link;
  }

  public static Link createLink(String from, String type, String to) {
    final Link link = new Link();
    link.setFrom(from);
    link.setType(type);
    link.setTo(to);
    return link;
  }

  /**
   * Make a Metadata object with single-valued name-value-pair
   */
  public static Metadata createMetadata(String key, String value) {
    final Metadata metadata = new Metadata();
    KgifWrites.appendToMetadata(metadata, key, value);
    return metadata;
  }

  public static Node createNode(String id, String label) {
    Node node = new Node();
    node.setId(id);
    if (label != null) {
      final Label l = new Label();
      // A non-null label gets the XML Schema string datatype; a null label leaves the node with no
      // Label at all.
      l.setContentType("http://www.w3.org/2001/XMLSchema#string");
      l.setContent(label);
      node.setLabel(l);
    }
    return node;
  }

  /**
   * Unlike the two-argument form, this always attaches a Label with the caller's content type,
   * even when labelStr is null.
   */
  public static Node createNode(String id, String labelStr, String labelContentType) {
    Node node = new Node();
    node.setId(id);
    final Label label = new Label();
    label.setContentType(labelContentType);
    label.setContent(labelStr);
    node.setLabel(label);
    return node;
  }

  /**
   * Null save read of an attribute value
   */
  public static String getMetadataAttribute(Metadata m, String attributeName) {
    if (m == null) {
      return null;
    }
    // First match wins; null metadata or a name that is not present gives null.
    for (Attribute att : m.getAttribute()) {
      if (att.getName().equals(attributeName)) {
        return att.getContent();
      }
    }
    return null;
  }

  /**
   * Reads a KGIF document from a fixed file path as UTF-8 and prints its contents with KgifDump.
   */
  public static void main(String[] args) throws IOException, JAXBException {
    File f1 = new File("src/main/resources/kgif_v1_0_1_sample.xml");
    File f2 = new File("/Users/exampleuser/Denkwerkzeug Knowledge Files/aaaa/kgif.xml");

    final FileInputStream fis = new FileInputStream(f2);
    Reader r = new InputStreamReader(fis, "UTF-8");

    final Kgif kgif = KgifIO.readToDocument(r);
    KgifDump.dump(kgif);
  }

  /**
   * Sets the attribute to the content. Creates all necessary objects and parents as needed.
   * If value == null, then removes the attribute
   */
  public static void setMetadataAttribute(Property property, String key, String value) {
    // Creates and attaches empty Metadata when none exists, even if value is null and nothing ends
    // up being stored.
    Metadata metadata = property.getMetadata();
    if (metadata == null) {
      metadata = new Metadata();
      property.setMetadata(metadata);
    }
    setMetadataAttribute(metadata, key, value);
  }

  public static void setMetadataAttribute(Link link, String key, String value) {
    Metadata metadata = link.getMetadata();
    if (metadata == null) {
      metadata = new Metadata();
      link.setMetadata(metadata);
    }
    setMetadataAttribute(metadata, key, value);
  }

  public static void setMetadataAttribute(Node node, String key, String value) {
    Metadata metadata = node.getMetadata();
    if (metadata == null) {
      metadata = new Metadata();
      node.setMetadata(metadata);
    }
    setMetadataAttribute(metadata, key, value);
  }

  /**
   * Sets the attribute to the content. Creates all necessary objects and parents as needed.
   * If value == null, then removes the attribute
   */
  private static void setMetadataAttribute(Metadata metadata, String key, String value) {
    // Only the first attribute with this key is changed or removed; duplicates added through
    // appendToMetadata stay in place.
    for (Attribute attribute : metadata.getAttribute()) {
      if (attribute.getName().equals(key)) {
        if (value == null) {
          metadata.getAttribute().remove(attribute);
        } else {
          attribute.setContent(value);
        }
        // Returning right after a removal stops the loop from advancing its iterator over the list
        // it just changed.
        return;
      }
    }
    // A null value for a key that is not present does nothing, so a removal request for an unknown
    // key is harmless.
    if (value != null) {
      Attribute att = new Attribute();
      att.setName(key);
      att.setContent(value);
      metadata.getAttribute().add(att);
    }
  }

  public static void appendNamespaceMapToMetadata(Map<String, String> namespaceMap, Metadata metadata) {
    // Entry ("foaf", uri) becomes the attribute "namespace-foaf" with content uri; attributes are
    // added in the map's iteration order.
    for (Map.Entry<String, String> e : namespaceMap.entrySet()) {
      appendToMetadata(metadata, "namespace-" + e.getKey(), e.getValue());
    }
  }

}
