/*
 * A named tag together with the tags it implies. directImplied holds the name plus the tags it was
 * given, and transitiveImplied starts as a copy of it; TagRuleSet later widens transitiveImplied
 * in place through its getter. Equality, hashing and ordering use only the name.
 */
package com.valtevex.common.server.tagrules;

import java.util.HashSet;

public class TagRule implements Comparable<TagRule> {

	private final String name;

	public String getName() {
		return this.name;
	}

	private final HashSet<String> directImplied;

	public HashSet<String> getDirectImplied() {
		return this.directImplied;
	}

	private final HashSet<String> transitiveImplied;

	public HashSet<String> getTransitiveImplied() {
		return this.transitiveImplied;
	}

	public TagRule(String name, String... implied) {
		this.name = name;
		this.directImplied = new HashSet<String>();
		// The name implies itself, so every transitive set contains its own tag and
		// TagRuleSet.computeImplied keeps the tags it was asked about.
		this.directImplied.add(name);
		for (String t : implied) {
			directImplied.add(t);		
		}
		// A separate copy means widening transitiveImplied leaves directImplied as exactly the
		// declared set.
		this.transitiveImplied = new HashSet<String>(this.directImplied);
	}

	public static TagRule create(String name) {
		return new TagRule(name);
	}

	/**
	 * Adds each tag to both sets and returns this for chaining, as in create("a").implies("b",
	 * "c").
	 */
	public TagRule implies(String... implied) {
		for (String t : implied) {
			addImplied(t);
		}
		return this;
	}

	private void addImplied(String implied) {
		this.directImplied.add(implied);
		this.transitiveImplied.add(implied);
	}

	@Override
	public int compareTo(TagRule o) {
		return getName().compareTo(o.getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof TagRule && ((TagRule)o).getName().equals(getName()));
	}

	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		// For a rule "landing" implying consumer and static, the output lists 'consumer' and
		// 'static' without the name itself, then after " =>=>=> " only the tags that were
		// inferred.
		sb.append("'").append(getName()).append("' => ");
		for(String s : directImplied) {
			if(!s.equals(getName()))
				sb.append("'").append(s).append("', ");
		}
		sb.append(" =>=>=> ");
		for(String s : transitiveImplied) {
			if(!directImplied.contains(s))
				sb.append("'").append(s).append("', ");
		}
		return sb.toString();
	}

	
}
