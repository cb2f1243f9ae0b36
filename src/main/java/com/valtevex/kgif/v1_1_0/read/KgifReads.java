package com.valtevex.kgif.v1_1_0.read;

import com.valtevex.kgif.v1_1_0.gen.Attribute;
import com.valtevex.kgif.v1_1_0.gen.Attributes;
import com.valtevex.kgif.v1_1_0.gen.Metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Some helper methods for reading KGIF files.
 */
public class KgifReads {

	/**
	 * Returns the content of the first attribute with that name, or null when the metadata,
	 * attributes, list or match is absent.
	 */
	public static String getMetadataAttribute(Metadata metadata, String attributeName) {
		if (metadata == null) {
			return null;
		}
		final Attributes attributes = metadata.getAttributes();
		if (attributes == null) {
			return null;
		}
		final List<Attribute> list = attributes.getAttribute();
		if (list == null) {
			return null;
		}
		for (final Attribute att : list) {
			// Each attribute must have a non-null name, otherwise this throws a
			// NullPointerException.
			if (att.getName().equals(attributeName)) {
				return att.getContent();
			}
		}
		return null;
	}

	/**
	 * @param metadata
	 * @param attributeName
	 * @return at least the empty list (if metadata==null or attributes==null!)
	 */
	public static List<String> getMetadataAttributeAsList(Metadata metadata, String attributeName) {
		// Returns all matching contents in document order; the result is a new list on each call.
		final List<String> values = new ArrayList<>();
		if (metadata == null) {
			return values;
		}
		final Attributes attributes = metadata.getAttributes();
		if (attributes == null) {
			return values;
		}
		final List<Attribute> list = attributes.getAttribute();
		if (list == null) {
			return values;
		}
		for (final Attribute att : list) {
			if (att.getName().equals(attributeName)) {
				values.add(att.getContent());
			}
		}

		return values;
	}

	/**
	 *
	 * @param metadata
	 * @param attName
	 * @param defaultValue
	 * @return the value of the first attribute with that name or if not there, then defaultValue.
	 */
	public static String getAttributeValue(Metadata metadata, String attName, String defaultValue) {
		if (metadata == null) {
			return defaultValue;
		}
		Attributes attributes = metadata.getAttributes();
		if (attributes == null) {
			return defaultValue;
		}
		// Unlike the methods above, a null attribute list is not checked here.
		for(Attribute att : attributes.getAttribute()) {
			if (att.getName().equals(attName)) {
				return att.getContent();
			}
		}
		return defaultValue;
	}

}
