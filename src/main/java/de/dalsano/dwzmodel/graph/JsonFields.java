/*
 * Names JSON keys for graph output: the base key with its two values inftriple and stmt, plus
 * label, type number, class and id keys.
 */
package de.dalsano.dwzmodel.graph;

public class JsonFields {
	public static final String KEY_BASE ="base";
	public static enum LinkBase {inftriple, stmt}

	// all
	public static String LABEL="label";
	public static String TYPENUMBER="typenumber";
	public static String CLAZZ="class";
	public static String XID="xid";
}
