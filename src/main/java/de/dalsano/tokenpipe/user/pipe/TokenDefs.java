/*
 * Holds string constants that name token types and the attribute or context keys stored on tokens,
 * and offers VALUES to list every constant by reflection. LinkPipe consumes INLINE tokens and
 * produces INLINE and LINK tokens, marking the first plain piece of a line with
 * INLINE_FIRST_CHILD, while LinkTool writes LINK_TARGET_NAME or LINK_TARGET_ID, LINK_CAUSE,
 * LINK_TYPE and LINK_CREATE_ITEMS as attributes of each LINK token.
 */
package de.dalsano.tokenpipe.user.pipe;

import com.google.common.base.Predicates;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.reflections.ReflectionUtils;

/**
 * Token types and token attribute keys used by token pipes.
 */
public class TokenDefs {

	public final static String DOCUMENT = "document";
	public final static String CHUNK = "chunk";
	public final static String STRING = "string";
	public final static String PRE = "pre";
	public final static String LINE = "line";
	public final static String LINE_TYPE = "lineType";

	public final static String INLINE = "inline";

	/**
	 * Context key marking the first inline token of a line.
	 */
	public final static String INLINE_FIRST_CHILD = "inline-first-child";

	public final static String KEY = "key";
	public final static String VALUE = "value";

	public final static String HR = "hr";
	public final static String HEADLINE = "headline";
	public final static String HEADLINE_LEVEL = "headlineLevel";
	public final static String LISTITEM = "listItem";
	public final static String LISTITEM_LEVEL = "data-listLevel";
	public final static String LINE_INDENT = "lineIndent";
	public final static String EMPH = "emph";

	public final static String EMPH_LEVEL = "emphLevel";

	public final static String EMPH_DELTA = "emphDelta";

	public final static String UL = "ul";
	public final static String LI = "li";

	public final static String BR = "br";
	public final static String CODE = "code";
	public final static String STRONG = "strong";
	public final static String EM = "em";

	public final static String H1 = "h1";
	public final static String H2 = "h2";
	public final static String H3 = "h3";
	public final static String H4 = "h4";
	public final static String H5 = "h5";
	public final static String H6 = "h6";
	
	public final static String LINK = "link";

	public final static String LINK_STATUS = "class-status";
	public final static String LINK_STATUS__EXISTS = "exists";
	public final static String LINK_STATUS__NEW = "new";
	public final static String LINK_STATUS__UNKNOWN = "unknown";
	
	public final static String LINK_CAUSE = "class-cause";
	/**
	 * Equals the name() of ILinkListener.LinkCause.autolink, which LinkPipe sets on auto-found
	 * links and LinkTool writes under LINK_CAUSE.
	 */
	public final static String LINK_CAUSE__AUTOLINK = "autolink";
	public final static String LINK_CAUSE__WIKIWORD = "wikiword";
	public final static String LINK_CAUSE__WIKILINK = "wikilink";
	public final static String LINK_CAUSE__URL = "url";

	/**
	 * Key whose value LinkTool sets to the LinkType constant name, e.g. CamelCaseWikiLink.
	 */
	public final static String LINK_TYPE = "class-type";

	public final static String LINK_CREATE_ITEMS = "class-create-items";

	public final static String A_HREF = "copy-href";

	public final static String A = "a";
	public final static String LINK_TARGET_NAME = "link-target-name";
	public final static String LINK_TARGET_ID = "link-target-id";

	/**
	 * Reads every field of this class by reflection, casts each value to String and returns them
	 * sorted alphabetically; the argument passed to get is ignored because all fields are static.
	 * A non-String field would make the cast throw ClassCastException, and equal values in two
	 * fields would both appear in the result.
	 */
	@SuppressWarnings("unchecked")
	public static final String[] VALUES() {
		List<String> results = new ArrayList<String>();
		Set<Field> fields = ReflectionUtils.getAllFields(TokenDefs.class,
				Predicates.alwaysTrue());
		for (Field f : fields) {
			try {
				Object val = f.get(TokenDefs.class);
				results.add((String) val);
			} catch (IllegalArgumentException e) {
				throw new AssertionError(e);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		Collections.sort(results);
		return results.toArray(new String[] {});
	}

	/**
	 * Prints the sorted constant values, one per line.
	 */
	public static void main(String[] args) {
		for (String s : VALUES()) {
			System.out.println(s);
		}
	}

}
