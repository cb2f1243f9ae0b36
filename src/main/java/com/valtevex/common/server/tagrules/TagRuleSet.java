/*
 * Keeps tag rules by name and closes their implications, so that each rule's transitiveImplied
 * ends up holding every tag reachable through chains of rules. Adding a rule also adds an empty
 * placeholder rule for each tag it names, so the closure can look up every implied tag.
 * computeImplied expands a set of tags using the closed rules, and the closure is cached until the
 * next add.
 */
package com.valtevex.common.server.tagrules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class TagRuleSet implements Iterable<TagRule> {

	private static final Logger log = LoggerFactory.getLogger(TagRuleSet.class);

	private final Map<String, TagRule> tagMap=new HashMap<String,TagRule>();
	private boolean hullIsComputed=false;

	public void computeTransitiveHull() {
		if(hullIsComputed) return;

		boolean changes = true;
		// Passes repeat until one adds nothing. With landing -> consumer -> site -> corporate,
		// landing gains site and then corporate; how many passes this takes depends on HashMap
		// iteration order.
		while(changes) {
			changes = false;
			for(TagRule tag : this) {
				// New tags are gathered apart and added after the scan, because adding to the set
				// being iterated would throw ConcurrentModificationException.
				Set<String> toAdd = new HashSet<String>();
				for(String impliedStr : tag.getTransitiveImplied()) {
					TagRule impliedTag = getTagRule(impliedStr);
					for(String transitive : impliedTag.getTransitiveImplied()) {
						// transitively imply all items
						if(!tag.getTransitiveImplied().contains(transitive)) {
							log.trace("inference: "+tag.getName()+"--"+impliedStr+"--"+transitive);
							toAdd.add(transitive);
							changes=true;
						}
					}
				}
				for(String s : toAdd) {
					tag.getTransitiveImplied().add(s);
				}
			}
		}
		hullIsComputed=true;
	}

	public void add(TagRule tag) {
		hullIsComputed=false;
		// A rule whose name is already present replaces the earlier one, including a placeholder.
		this.tagMap.put(tag.getName(), tag);
		// recursively add all referenced but not (yet) defined tags
		for(String s : tag.getDirectImplied()) {
			// The rule's own name is also in directImplied, but add(String) finds it already
			// mapped and leaves that rule in place.
			add(s);
		}
	}

	public void add(String tagWithoutRule) {
		TagRule tag=tagMap.get(tagWithoutRule);
		if(tag==null) {
			// automatically add request of tag without rule
			tag=new TagRule(tagWithoutRule);
			this.tagMap.put(tagWithoutRule, tag);
		}
	}

	@Override
	public Iterator<TagRule> iterator() {
		return this.tagMap.values().iterator();
	}

	public TagRule getTagRule(String tagName) {
		return this.tagMap.get(tagName);
	}

	public static void main(String[] args) {
		TagRuleSet set=new TagRuleSet();

		set.add(new TagRule("favrapp", "corporate"));
		set.add(new TagRule("site", "corporate"));
		set.add(new TagRule("consumer", "site"));
		set.add(new TagRule("index", "consumer"));
		set.add(new TagRule("frontpage", "consumer"));
		set.add(new TagRule("landing", "consumer", "static"));		
		set.add(new TagRule("business", "site"));

		set.computeTransitiveHull();
		set.dump();
	}


	private void dump() {
		for(TagRule t : this) {
			System.out.println(t);
		}
	}

	public static Set<String> computeImplied(Set<String> tags, TagRuleSet tagRuleSet) {
		assert tags != null;
		assert tagRuleSet != null;

		tagRuleSet.computeTransitiveHull();
		
		Set<String> result = new HashSet<String>();
		// Each known tag contributes its closed set, which contains the tag itself, so {"index"}
		// gives {index, consumer, site, corporate}. Unknown tags are logged and dropped.
		for(String t : tags) {
			TagRule rule = tagRuleSet.getTagRule(t);
			if (rule!=null) {
				result.addAll(rule.getTransitiveImplied());
			} else {
				log.warn("No rule for '"+t+"'");
			}
		}
		return result;
	}

}
