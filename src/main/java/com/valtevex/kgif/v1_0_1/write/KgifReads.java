/*
 * Static lookups over the attributes of KGIF metadata, which are name/content pairs. Namespace
 * entries are attributes whose names start with "namespace-"; they are collected into a map the
 * caller supplies. The other helpers return the first matching content, every matching content, or
 * a default. Missing metadata gives null, an empty list, the default, or no map entries, depending
 * on the method.
 */
package com.valtevex.kgif.v1_0_1.write;

import com.valtevex.kgif.v1_0_1.gen.Attribute;
import com.valtevex.kgif.v1_0_1.gen.Header;
import com.valtevex.kgif.v1_0_1.gen.Metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KgifReads {

    /**
     * Fetches the namespace metadata fields from <metadata> to a map object.
     * <p>
     *
     * @param h
     */
    public static void getNamespacesToMap(Header h, Map<String, String> nsMap) {
        assert h != null;
        Metadata m = h.getMetadata();
        if (m == null) {
            return;
        }

        List<Attribute> list = m.getAttribute();
        if (list == null) {
            return;
        }

        for (Attribute att : list) {
            if (!att.getName().startsWith("namespace-")) {
                continue;
            }
            // Strips the prefix, so "namespace-foaf" becomes key "foaf" mapped to the attribute
            // content; a later attribute with the same prefix overwrites the earlier map entry.
            String nsPrefix = att.getName().substring("namespace-".length());
            String nsExpansion = att.getContent();
            nsMap.put(nsPrefix, nsExpansion);
        }
    }

    public static String getMetadataAttribute(Metadata m, String attributeName) {
        if (m == null) {
            return null;
        }
        List<Attribute> list = m.getAttribute();
        if (list == null) {
            return null;
        }
        for (Attribute att : list) {
            // Returns the first match only; later attributes with the same name are ignored.
            if (att.getName().equals(attributeName)) {
                return att.getContent();
            }
        }
        return null;
    }

    public static List<String> getMetadataAttributeAsList(Metadata m, String attributeName) {
        List<String> values = new ArrayList<String>();
        if (m == null) {
            return values;
        }
        List<Attribute> list = m.getAttribute();
        if (list == null) {
            return values;
        }
        for (Attribute att : list) {
            // Collects every match in list order, so repeated attributes become a multi-valued
            // list; an absent name gives an empty list rather than null.
            if (att.getName().equals(attributeName)) {
                values.add(att.getContent());
            }
        }
        return values;
    }

    public static String getAttributeValue(Metadata m, String attName, String defaultValue) {
        if (m == null) {
            return defaultValue;
        }
        for (Attribute att : m.getAttribute()) {
            if (att.getName().equals(attName)) {
                return att.getContent();
            }
        }
        return defaultValue;
    }

}
