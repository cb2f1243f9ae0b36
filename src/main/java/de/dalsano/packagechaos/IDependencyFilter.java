package de.dalsano.packagechaos;

import java.util.Set;

/**
 * Returning false drops the edge from p to dep, so dep is not followed from p.
 */
public interface IDependencyFilter {

	/**
	 * The filtering logic. Can look at both packages and at the globally
	 * ignored names.
	 * 
	 * 
	 * @param p
	 * @param dep
	 * @param ignore
	 * @return true if the dependency should be kept. false if it should not be
	 *         followed.
	 */
	boolean shouldBeShown(Package p, Package dep, Set<String> ignore);

}
