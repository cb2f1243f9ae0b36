/*
 * Holds one event of a token stream. Kind, type and optional chars are fixed when the token is
 * built. The token also has a mutable context of strings kept in insertion order, and two links
 * that are set later: the token it came from, and the matching Start token. Tokens are built only
 * through create, which copies the given pairs into the context in the order given.
 * getContextAsMap hands out the live map, so a change made by any holder is seen by every other
 * holder. toString renders kind, type, shortened chars, context and, if asked, the source token,
 * for debugging.
 */
package de.dalsano.tokenpipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xydra.index.query.Pair;

/**
 * The default {@link IToken}. Tokens are compared by identity.
 */
public class Token implements IToken {

	@SafeVarargs
	public static IToken create(final Kind kind, final String type, final String chars,
	        final Pair<String, String>... context) {
		Token token = new Token(kind, type, chars);
		// Pairs are put in order, so a later pair with the same key replaces an earlier one; for
		// example (a,1),(a,2) leaves a=2.
		for(Pair<String, String> p : context) {
			token.context.put(p.getFirst(), p.getSecond());
		}
		return token;
	}

	private final String chars;
	private final Map<String, String> context = new LinkedHashMap<String, String>();
	private final Kind kind;
	private IToken source;
	private IToken startToken;
	private final String type;

	/**
	 * Private, so create is the only way to build a token; the asserts check kind and type only
	 * when assertions are enabled.
	 */
	private Token(final Kind kind, final String type, final String chars) {
		assert kind != null;
		assert type != null;
		this.kind = kind;
		this.type = type;
		this.chars = chars;
	}

	@Override
	public void addContext(final String key, final String value) {
		this.context.put(key, value);
	}

	@Override
	public String getChars() {
		return this.chars;
	}

	@Override
	public boolean getContextAsBoolean(final String key) {
		// Boolean.parseBoolean gives false both for a missing key (null) and for any text other
		// than "true" in any case.
		return Boolean.parseBoolean(this.context.get(key));
	}

	@Override
	public int getContextAsInt(final String key) {
		// Integer.parseInt throws NumberFormatException on null, which covers a missing key.
		return Integer.parseInt(this.context.get(key));
	}

	@Override
	public Map<String, String> getContextAsMap() {
		return this.context;
	}

	@SafeVarargs
	@SuppressWarnings("unchecked")
	@Override
	public final Pair<String, String>[] getContextAsPairsAndAdd(final Pair<String, String>... extra) {
		List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		for(Map.Entry<String, String> e : this.context.entrySet()) {
			list.add(new Pair<String, String>(e.getKey(), e.getValue()));
		}
		list.addAll(Arrays.asList(extra));
		return list.toArray(new Pair[list.size()]);
	}

	@Override
	public String getContextAsString(final String key, final String defaultValue) {
		String value = this.context.get(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public Kind getKind() {
		return this.kind;
	}

	@Override
	public IToken getStartToken() {
		return this.startToken;
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public boolean isContent() {
		return this.kind == Kind.Content;
	}

	@Override
	public boolean isEnd() {
		return this.kind == Kind.End;
	}

	@Override
	public boolean isStart() {
		return this.kind == Kind.Start;
	}

	@Override
	public int length() {
		return this.chars == null ? 0 : this.chars.length();
	}

	@Override
	public void setSource(final IToken source) {
		this.source = source;
	}

	@Override
	public void setStartToken(final IToken startToken) {
		this.startToken = startToken;
	}

	@Override
	public String toString() {
		return toString(Integer.MAX_VALUE, false);
	}

	@Override
	public String toString(final int maxLen, final boolean withSource) {
		String s = this.kind + " '" + this.type + "'";
		if(this.chars != null) {
			// The chars are cut only when they are longer than maxLen; with maxLen 3, "abcdef"
			// prints as "abc...".
			s += " \"" + (this.chars.length() > maxLen ? this.chars.substring(0, maxLen) + "..." : this.chars) + "\"";
		}
		if(!this.context.isEmpty()) {
			s += " " + this.context;
		}
		if(withSource && this.source != null) {
			// The source is rendered with withSource false, so only one level of origin is shown.
			s += " <= " + this.source.toString(maxLen, false);
		}
		return s;
	}

}
