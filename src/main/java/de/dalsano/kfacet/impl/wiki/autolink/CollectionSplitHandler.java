package de.dalsano.kfacet.impl.wiki.autolink;

import java.util.Collection;

import org.xydra.index.impl.IntegerRangeIndex;

/**
 * Fills a given collection with the split results of the text. may lower case
 * them or not.
 * 
 *
 * @param <C>
 *            collection, can be a Set or a List or an ArrayList
 */
class CollectionSplitHandler<C extends Collection<String>> implements IntegerRangeIndex.ISplitHandler {

	private final String baseString;
	private final C collection;
	private final boolean toLowercase;

	public CollectionSplitHandler(C collection, String s, boolean lowerCase) {
		this.collection = collection;
		this.baseString = s;
		this.toLowercase = lowerCase;
	}

	public C getCollection() {
		return this.collection;
	}

	@Override
	public void onDone() {
		// nothing
	}

	@Override
	public void onSeparator(int startInclusive, int endExclusive) {
		// nothing
	}

	@Override
	public void onToken(int startInclusive, int endExclusive) {
		String token = this.baseString.substring(startInclusive, endExclusive);
		// Tokens are stored in split order; with a Set as collection, duplicate tokens collapse.
		this.collection.add(this.toLowercase ? token.toLowerCase() : token);
	}

}
