package de.dalsano.tokenpipe;

import java.util.Arrays;

import org.xydra.index.query.Pair;

/**
 * Static helpers for pipes to create tokens.
 */
public class Pipes {

	/**
	 * @param debugName of the pipe or buffer creating a token; recorded as context key "source"
	 * @return the tuples followed by ("source", debugName)
	 */
	@SafeVarargs
	public static Pair<String, String>[] attributes(final String debugName, final Pair<String, String>... tuples) {
		// One slot longer than tuples; "source" always comes last, and with no tuples the result
		// is just the source pair.
		Pair<String, String>[] result = Arrays.copyOf(tuples, tuples.length + 1);
		result[tuples.length] = new Pair<String, String>("source", debugName);
		return result;
	}

	/**
	 * @return a new End token of the type of the given start token
	 */
	@SafeVarargs
	public static IToken endToken(final IToken startToken, final Pair<String, String>... context) {
		// Takes only the type of startToken and has no chars; the new End token is not linked to
		// startToken.
		return Token.create(IToken.Kind.End, startToken.getType(), null, context);
	}

	@SafeVarargs
	public static IToken endToken(final String type, final Pair<String, String>... context) {
		return Token.create(IToken.Kind.End, type, null, context);
	}

	/**
	 * @return a new token of the same kind, chars and context, but of type newType
	 */
	public static IToken renameToken(final IToken token, final String newType) {
		// The context is copied into a new map, so later changes to either token do not reach the
		// other. Source and start token are not carried over.
		return Token.create(token.getKind(), newType, token.getChars(), token.getContextAsPairsAndAdd());
	}

	@SafeVarargs
	public static IToken startToken(final String type, final Pair<String, String>... context) {
		return Token.create(IToken.Kind.Start, type, null, context);
	}

	public static IToken token(final IToken.Kind kind, final String type) {
		// A token with no chars and an empty context.
		return Token.create(kind, type, null);
	}

	/**
	 * context must not be null; create iterates over it.
	 */
	public static IToken token(final IToken.Kind kind, final String type, final String chars,
	        final Pair<String, String>[] context) {
		return Token.create(kind, type, chars, context);
	}

}
