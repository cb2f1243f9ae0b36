/*
 * Holds two tag sets, one included and one excluded. It serves both as a pattern parsed from a
 * comma list and as the tags a user carries. A user's tags match a pattern when they contain every
 * tag the pattern includes and none it excludes; the user's own excludes play no part in matching.
 */
package com.valtevex.common.server.tagrules;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagPattern {


	private static final String PLUSMINUS_REGEX = ",";

	public static TagPattern compile(String tags) {
		TagPattern pattern = new TagPattern();
		final String[] parts = tags.split(PLUSMINUS_REGEX);
		for (int i = 0; i < parts.length; i++) {
			// A part starting with '-' is stored without the dash as an exclude, and every other
			// part is stored as an include: "this,-that,abc" gives includes {this, abc} and
			// excludes {that}.
			if (parts[i].startsWith("-")) {
				pattern.excludes.add(parts[i].substring(1));
			} else {
				pattern.includes.add(parts[i]);
			}
		}
		return pattern;
	}
	
	private final Set<String> includes = new LinkedHashSet<String>();
	private final Set<String> excludes = new LinkedHashSet<String>();

	@Override
	public String toString() {
		return "include " + includes.size() + " exclude " + excludes.size();
	}

	public boolean includes(String tag) {
		return includes.contains(tag);
	}
	public boolean excludes(String tag) {
		return excludes.contains(tag);
	}

	public static void main(String[] args) {
		TagPattern tp = compile("this,-that,abc");
		
		TagPattern user = new TagPattern();
		user.addTag("this", true);
		assert !user.matchesTagPattern(tp);
		user.addTag("abc", true);
		assert user.matchesTagPattern(tp);
		
		System.out.println(tp);

	}

	public void addTag(String tag, boolean include) {
		if (include) {
			this.includes.add(tag);
		} else {
			this.excludes.add(tag);
		}

	}

	/**
	 * Traced with compile("this,-that,abc"): a user with {this} fails because abc is missing, a
	 * user with {this, abc} matches, and adding "that" to that user's includes would fail it
	 * again.
	 */
	public boolean matchesTagPattern(TagPattern pattern) {
		for(String required : pattern.includes) {
			if(!includes.contains(required)) return false;
		}
		for(String forbidden : pattern.excludes) {
			if(includes.contains(forbidden)) return false;
		}
		return true;
	}

	/**
	 * Both getters return the live sets, so any change a caller makes writes through to this
	 * object.
	 */
	public Set<String> getExcludedTags() {
		return excludes;
	}

	public Set<String> getIncludedTags() {
		return includes;
	}

}
