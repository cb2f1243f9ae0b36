/*
 * Holds a set of content-type patterns with '*' wildcards, compiled to regular expressions, and
 * tests them against a concrete content type or against another pattern set. ServiceEngine uses
 * the string test to pick symbols for a service's condition, and ServiceUtils uses the set-to-set
 * test to decide whether one service's action could trigger another's condition.
 */
package de.dalsano.cmodel.service;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.xydra.core.util.RegExUtil;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.log.impl.universal.UniversalLogger;

public class ContentTypePattern {
	
	private static final Logger log = LoggerFactory.getLogger(ContentTypePattern.class);

	/**
	 * Pattern does not override equals, so adding the same string twice keeps two entries.
	 */
	private final Set<Pattern> patterns = new HashSet<Pattern>();
	
	/**
	 * @param pattern mime type or pattern, e.g. "images/*"
	 */
	public void addPattern(final String pattern) {
		this.patterns.add(toRegex(pattern));
	}
	
	public static Pattern toRegex(final String pattern) {
		String low = pattern.toLowerCase();
		String literal = RegExUtil.regexEncode(low);
		String star = literal.replace("\\*", ".*");
		return Pattern.compile(star);
	}

	/**
	 * Returns true on the first matching pattern and false when the set is empty; the input is not
	 * lowercased here.
	 */
	public boolean matches(final String contentTypeUri) {
		for(Pattern p : this.patterns) {
			boolean isMatch = p.matcher(contentTypeUri).matches();
			log.info("Cond: '" + p.toString() + "' Test: '" + contentTypeUri + "' => " + isMatch);
			if(isMatch) {
				return true;
			}
		}
		return false;
	}

	public static void main(final String[] args) {		
		UniversalLogger.activate();
		ContentTypePattern condition = new ContentTypePattern();
		condition.addPattern("application/*+xml");
		
		assert ! condition.matches("image/png");
		assert condition.matches("application/xhtml+xml");
		
		ContentTypePattern action = new ContentTypePattern();
		action.addPattern("application/*");
		assert condition.matches(action) : "if 'application/*' is produced, 'application/*+xml' might also be produced";
		assert action.matches(condition) : "if 'application/*+xml' is produced, 'application/*' should match";
		
		ContentTypePattern action2 = new ContentTypePattern();
		action2.addPattern("application/octet-stream");
		assert ! condition.matches(action2): "if 'application/octet-stream' is produced, 'application/*+xml' cannot be produced";
		assert ! action2.matches(condition): "if 'application/*+xml' is produced, 'octet-stream' should not match";
	}

	/**
	 * @param actionPattern
	 * @return true if this is a condition pattern and this can be triggered by actionPattern
	 */
	public boolean matches(final ContentTypePattern actionPattern) {
		// Compares regex source texts both ways: first each condition regex against each action's
		// source, then each action regex against each condition's source; a hit in either
		// direction counts, and an empty set on either side gives false.
		for(Pattern action : actionPattern.getPatterns()) {			
			for(Pattern condition : this.patterns) {		
				boolean isMatch = condition.matcher(action.toString()).matches();
				log.info("Cond: '" + condition.toString() + "' Test: '" + action.toString() + "' => " + isMatch);
				if(isMatch) {
					return true;
				}
			}
		}
		for(Pattern condition : this.getPatterns()) {
			for(Pattern action : actionPattern.getPatterns()) {
				boolean isMatch = action.matcher(condition.toString()).matches();
				log.info("Cond: '" + action.toString() + "' Test: '" + condition.toString() + "' => " + isMatch);
				if(isMatch) {
					return true;
				}
			}
		}
		return false;
	}

	private Set<Pattern> getPatterns() {
		return patterns;
	}

	public boolean isEmpty() {
		return patterns.isEmpty();
	}
}
