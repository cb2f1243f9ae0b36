/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a parsed XML or JSON document (see {@link org.xydra.core.serialize.xml.XmlParser},
 * {@link org.xydra.core.serialize.json.JsonParser}): a type (the XML element name), attributes,
 * child nodes in document order and a text content. Both formats give the same nodes for the same
 * data written by {@link org.xydra.core.serialize.xml.XmlOut} or
 * {@link org.xydra.core.serialize.json.JsonOut}. GWT-translatable.
 */
public class XydraElement {

	private final String type;

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	private final List<XydraElement> children = new ArrayList<XydraElement>();

	private String content = "";

	public XydraElement(final String type) {
		this.type = type;
	}

	/** @return the element name */
	public String getType() {
		return this.type;
	}

	/** @return the attribute value (numbers and booleans as their text), or null if absent */
	public String getAttribute(final String name) {
		return this.attributes.get(name);
	}

	public void setAttribute(final String name, final String value) {
		this.attributes.put(name, value);
	}

	/** @return the child nodes in document order (the live list) */
	public List<XydraElement> getChildren() {
		return this.children;
	}

	/** @return the first child of the given type, or null */
	public XydraElement getChild(final String childType) {
		for (final XydraElement child : this.children) {
			if (child.type.equals(childType)) {
				return child;
			}
		}
		return null;
	}

	public void addChild(final XydraElement child) {
		this.children.add(child);
	}

	/** @return the text content, "" if there is none (the parsers keep no text of nodes with children) */
	public String getContent() {
		return this.content;
	}

	public void setContent(final String content) {
		this.content = content;
	}

}
