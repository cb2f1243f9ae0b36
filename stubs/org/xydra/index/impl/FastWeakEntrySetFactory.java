/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.Serializable;

import org.xydra.index.Factory;
import org.xydra.index.IEntrySet;

/**
 * Creates empty {@link IEntrySet}s backed by hash sets that hold their entries only weakly: an
 * entry disappears once nothing else refers to it. JVM only.
 *
 * @param <E> entry type
 */
public class FastWeakEntrySetFactory<E> implements Factory<IEntrySet<E>>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public IEntrySet<E> createInstance() {
		return new EntrySets.SetEntrySet<E>(EntrySets.Kind.WEAK);
	}
}
