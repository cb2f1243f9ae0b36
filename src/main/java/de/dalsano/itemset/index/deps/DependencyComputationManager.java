/*
 * Walks an object's dependency graph and asks each IRecomputableState reached through IDepend
 * nodes to compute itself, or checks whether all of them already are. The public compute starts
 * the recursive walk with an empty path. Each step copies the path, appends the dependency and
 * recurses, so sibling branches never see each other's path. A dependency reached along two
 * different branches is therefore computed twice rather than reported as a cycle.
 */
package de.dalsano.itemset.index.deps;

import de.dalsano.itemset.index.IDepend;
import de.dalsano.itemset.index.IRecomputableState;

import java.util.ArrayList;
import java.util.List;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Recursively computes all input data for a {@link IRecomputableState}.
 * 
 */
@Deprecated
public class DependencyComputationManager {
	
	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(DependencyComputationManager.class);
	
	/**
	 * Compute all dependencies of the given object
	 * 
	 * @throws IllegalStateException if a dependency cycle is found
	 * @return the combined result of all {@link IRecomputableState#ensureIsComputed} calls
	 */
	public static boolean compute(IDepend hasDependencies) throws IllegalStateException {
		return compute(hasDependencies, new ArrayList<Object>());
	}
	
	/**
	 * An IDepend is treated only as a container: its own ensureIsComputed is never called, even if
	 * it is also an IRecomputableState. Results are combined with &=, so one false makes the
	 * result false, but every dependency is still visited. Objects of neither type count as true.
	 */
	private static boolean compute(Object object, List<Object> beingComputed) {
		if(object instanceof IDepend) {
			boolean success = true;
			IDepend hasDependencies = (IDepend)object;
			for(Object dependency : hasDependencies.getDependencies()) {
				// The path holds only the dependencies on the current branch, not the root. So a
				// root A that depends on itself is caught one level deeper: A is added, then found
				// again while scanning A's own dependencies.
				if(beingComputed.contains(dependency)) {
					throw new IllegalStateException("Dataset" + " [" + dependency + "] has a dependency on itself. Path=" + beingComputed);
				}
				// Each branch gets its own copy so that entries added while descending one
				// dependency do not leak into the path checked for its siblings.
				ArrayList<Object> beingComputed2 = new ArrayList<Object>(beingComputed);
				beingComputed2.add(dependency);
				success &= compute(dependency, beingComputed2);
			}
			return success;
		} else if(object instanceof IRecomputableState) {
			IRecomputableState computed = (IRecomputableState)object;
			return computed.ensureIsComputed(null);
		}
		return true;
	}
	
	/**
	 * Uses the same type dispatch as compute but keeps no path and makes no cycle check, so it
	 * relies on the dependency graph being acyclic.
	 */
	public static boolean isComputed(Object object) {
		if(object instanceof IDepend) {
			boolean isComputed = true;
			for(Object dependency : ((IDepend)object).getDependencies()) {
				isComputed &= isComputed(dependency);
			}
			return isComputed;
		} else if(object instanceof IRecomputableState) {
			IRecomputableState computed = (IRecomputableState)object;
			return computed.isComputed();
		}
		return true;
	}
	
}
