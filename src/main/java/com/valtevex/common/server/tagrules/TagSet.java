/*
 * Wraps a set of tag strings for membership tests and joined output. The constructor keeps the
 * caller's set itself, so later changes on either side are shared.
 */
package com.valtevex.common.server.tagrules;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TagSet implements Iterable<String>  {

	public Set<String> tags=new HashSet<String>();

	public TagSet(Set<String> tags) {
		this.tags=tags;
	}

	public String toCommaSeparatedString() {
		return toSeparatedString(tags.iterator(), ",");
	}

	public String toSpaceSeparatedString() {
		return toSeparatedString(tags.iterator(), " ");
	}
	
	/**
	 * The separator goes only between items: {a, b} with "," gives "a,b" in the set's iteration
	 * order, and an empty set gives an empty string.
	 */
	public String toSeparatedString(Iterator<String> it, String sep) {
		final StringBuilder sb=new StringBuilder();
		while(it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(sep);
			}
		}	
		return sb.toString();
	}

	@Override
	public Iterator<String> iterator() {
		return tags.iterator();
	}

	public boolean hasTag(String s) {
		return tags.contains(s);
	}

}
