package de.dalsano.tokenpipe;

import java.util.Map;

import org.xydra.index.query.Pair;

/**
 * One event of a token stream: the Start or End of a typed span, or Content of a type. The context
 * is a string map that pipes may change in place; sinks turn its "data-", "class-" and "copy-"
 * keys into HTML attributes.
 */
public interface IToken {

	/**
	 * Start and End tokens carry no chars; Content tokens carry the text.
	 */
	enum Kind {
		Start, End, Content
	}

	/**
	 * Adds or replaces one context entry.
	 */
	void addContext(String key, String value);

	/**
	 * @return the characters of this token, or null if it has none
	 */
	String getChars();

	/**
	 * @return false if the key is not set
	 */
	boolean getContextAsBoolean(String key);

	/**
	 * @throws NumberFormatException if the key is not set or not a number
	 */
	int getContextAsInt(String key);

	/**
	 * @return the live, mutable context
	 */
	Map<String, String> getContextAsMap();

	/**
	 * @param extra pairs appended to the result; the context of this token is not changed
	 * @return the context as pairs, in insertion order, followed by extra
	 */
	Pair<String, String>[] getContextAsPairsAndAdd(Pair<String, String>... extra);

	/**
	 * Returns defaultValue when the key is not set.
	 */
	String getContextAsString(String key, String defaultValue);

	Kind getKind();

	/**
	 * @return for an End token that has been fired, its matching Start token; else null
	 */
	IToken getStartToken();

	/**
	 * Matched by name against the consumed and produced types of each layer.
	 */
	String getType();

	/**
	 * Exactly one of isContent, isEnd and isStart is true for a token.
	 */
	boolean isContent();

	boolean isEnd();

	boolean isStart();

	/**
	 * @return the number of chars, 0 if there are none
	 */
	int length();

	/**
	 * @param source the input token that caused this token
	 */
	void setSource(IToken source);

	/**
	 * Links an End token to its Start token; getStartToken returns it.
	 */
	void setStartToken(IToken startToken);

	/**
	 * @param maxLen the chars are cut to this length
	 * @param withSource if true, the token that caused this one is described, too
	 */
	String toString(int maxLen, boolean withSource);

}
