/*
 * Expands one CSS property into vendor-prefixed name/value pairs and applies such pair lists to an
 * element's inline style.
 */
package com.valtevex.common.client.view.forms.utils;

import com.google.gwt.dom.client.Element;

import java.util.ArrayList;
import java.util.List;

import org.xydra.index.query.Pair;

/**
 * Handling of vendor-specific CSS properties.
 *
 */
@Deprecated
public class CssPrefixUtil {
	
	/**
	 * Must stay declared above the user-select lists, since static fields initialize in textual
	 * order and generatePrefixed would otherwise meet null; the empty prefix yields the plain name
	 * last.
	 */
	public static final String[] PREFIXES = { "-webkit-", "-khtml-", "-moz-", "-o-", "-ms-", "" };
	
	public static List<Pair<String, String>> generatePrefixed(String propName, String value) {
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		for (String prefix : PREFIXES) {
			list.add(new Pair<String, String>(prefix + propName, value));
		}
		return list;
	}
	
	/**
	 * Six pairs each, from -webkit-user-select: none through plain user-select: none.
	 */
	public static final List<Pair<String, String>> USER_SELECT_NONE = generatePrefixed("user-select", "none");
	public static final List<Pair<String, String>> USER_SELECT_TEXT = generatePrefixed("user-select", "text");
	
	public static void setCssProperties(Element element, List<Pair<String, String>> list) {
		for (Pair<String, String> p : list) {
			element.getStyle().setProperty(p.getFirst(), p.getSecond());
		}
	}
	
}
