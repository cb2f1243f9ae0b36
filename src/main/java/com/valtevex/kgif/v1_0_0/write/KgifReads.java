package com.valtevex.kgif.v1_0_0.write;

import com.valtevex.kgif.v1_0_0.gen.Attribute;
import com.valtevex.kgif.v1_0_0.gen.Header;
import com.valtevex.kgif.v1_0_0.gen.Metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that read values out of KGIF metadata attributes.
 */
public class KgifReads {

	/**
	 * Look for pairs (namespace-[prefix],expansion) in the header. Appends all
	 * found mappings to the given nsMap
	 * 
	 * @param header
	 *            must not be null
	 * @param nsMap
	 */
	public static void getNamespacesToMap(Header header, Map<String, String> nsMap) {
		// The assert only runs with assertions enabled; otherwise a null header fails on the next
		// line.
		assert header != null;
		Metadata metadata = header.getMetadata();
		if (metadata == null) {
			return;
		}
		List<Attribute> list = metadata.getAttribute();
		if (list == null) {
			return;
		}
		for (Attribute att : list) {
			// Example: an attribute "namespace-ex" with value V puts "ex" -> V. A repeated prefix
			// overwrites both earlier attributes and entries already in nsMap.
			if (att.getName().startsWith("namespace-")) {
				String nsPrefix = att.getName().substring(("namespace-").length());
				String nsExpansion = att.getvalue();
				nsMap.put(nsPrefix, nsExpansion);
			}
		}
	}
	
	/**
	 * NOTE: Only returns the first attribute with that name. You can add several
	 * attributes of the same name (even though they usually do not make sense).
	 * 
	 * @param metadata            
	 * @param attributeName 
	 * @return the value or null if the metadata was null or if no attribute with
	 *         this name has been found
	 */
	public static String getMetadataAttribute(Metadata metadata, String attributeName) {
		if (metadata == null) {
			return null;
		}
		List<Attribute> list = metadata.getAttribute();
		if (list == null) {
			return null;
		}
		for (Attribute att : list) {
			if (att.getName().equals(attributeName)) {
				return att.getvalue();
			}
		}
		return null;
	}

	/**
	 * Returns every matching value in attribute order. The list is never null and is empty when
	 * nothing matches.
	 */
	public static List<String> getMetadataAttributeAsList(Metadata metadata, String attributeName) {
		List<String> values = new ArrayList<String>();
		if (metadata == null) {
			return values;
		}
		List<Attribute> list = metadata.getAttribute();
		if (list == null) {
			return values;
		}
		for (Attribute att : list) {
			if (att.getName().equals(attributeName)) {
				values.add(att.getvalue());
			}
		}
		return values;
	}

}
