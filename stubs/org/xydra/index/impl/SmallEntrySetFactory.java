/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.Serializable;

import org.xydra.index.Factory;
import org.xydra.index.IEntrySet;

/**
 * Creates empty, Serializable {@link IEntrySet}s backed by small list-based sets, for keys with few entries.
 *
 * @param <E> entry type
 */
public class SmallEntrySetFactory<E> implements Factory<IEntrySet<E>>, Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean concurrent;

	public SmallEntrySetFactory() {
		this(false);
	}

	/**
	 * @param concurrent if true, the sets can be read and written by several threads at once
	 */
	public SmallEntrySetFactory(final boolean concurrent) {
		this.concurrent = concurrent;
	}

	@Override
	public IEntrySet<E> createInstance() {
		return new EntrySets.SetEntrySet<E>(this.concurrent ? EntrySets.Kind.SMALL_CONCURRENT : EntrySets.Kind.SMALL);
	}
}
