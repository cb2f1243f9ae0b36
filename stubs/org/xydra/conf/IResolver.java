/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.conf;

/**
 * Supplies an instance for a type registered in an {@link IConfig}.
 *
 * @param <T> type of the resolved instance
 */
public interface IResolver<T> {

	/**
	 * @return the instance
	 */
	T resolve();

	/**
	 * @return true if {@link #resolve()} can deliver an instance
	 */
	boolean canResolve();

}
