package de.dalsano.kfacet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xydra.base.Base;
import org.xydra.base.XId;

/**
 * To externalize something from the main repo, e.g. a wikitext to the filesystem
 * 
 * 
 */
public class ExternalProperty {

	/**
	 * Three non-empty parts split by literal dots; no part may contain a dot, so an id or
	 * extension with a dot makes parsing fail or split differently.
	 */
	private static final String regex = "([^.]+)[.]([^.]+)[.]([^.]+)";

	@Override
	public String toString() {
		return "ExternalProperty [itemId=" + this.itemId + ", propertyId=" + this.propertyId + ", extension="
		        + this.extension + "]";
	}

	/**
	 * pendant of {@link #parsePropertyStorageFilename(String)}
	 * 
	 * @param sourceItemId
	 * @param propertyId
	 * @param extension
	 * @return the 'item.property.ext' filename with "." separator, NOT a full
	 *         filename
	 */
	public static String getPropertyStorageFilename(XId sourceItemId, XId propertyId, String extension) {
		return sourceItemId + "." + propertyId + "." + extension;
	}

	/**
	 * The whole name must match, so "item.property.ext" parses while "a.b" or "a.b.c.d" return
	 * null.
	 */
	private static final Pattern p_parse = Pattern.compile(regex);

	XId itemId;

	XId propertyId;

	String extension;

	/**
	 * pendant of {@link #getPropertyStorageFilename(XId, XId, String)}
	 * 
	 * @param localName
	 * @return the extracted {@link ExternalProperty} information or null when
	 *         there is no match
	 */
	public static ExternalProperty parsePropertyStorageFilename(String localName) {
		Matcher m = p_parse.matcher(localName);
		if (m.matches()) {
			ExternalProperty ep = new ExternalProperty();
			ep.itemId = Base.toId(m.group(1));
			ep.propertyId = Base.toId(m.group(2));
			ep.extension = m.group(3);
			return ep;
		}
		return null;
	}

	/**
	 * Round trip check: "item.property.ext" parses back into the same three parts and prints them.
	 */
	public static void main(String[] args) {
		XId i = Base.toId("item");
		XId p = Base.toId("property");
		String ext = "ext";
		String s = getPropertyStorageFilename(i, p, ext);
		ExternalProperty ep = parsePropertyStorageFilename(s);
		System.out.println(ep);
	}
}
