/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A {@link java.util.Set} backed by an {@link ArrayList}: little memory, fast for few elements
 * (contains is linear). Keeps insertion order.
 *
 * @param <E> element type
 */
public class SmallFastListBasedSet<E> extends AbstractSet<E> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<E> list;

	/** @param capacity initial capacity */
	public SmallFastListBasedSet(final int capacity) {
		this.list = new ArrayList<E>(capacity);
	}

	@Override
	public boolean add(final E e) {
		if (this.list.contains(e)) {
			return false;
		}
		return this.list.add(e);
	}

	@Override
	public boolean contains(final Object o) {
		return this.list.contains(o);
	}

	@Override
	public boolean remove(final Object o) {
		return this.list.remove(o);
	}

	@Override
	public void clear() {
		this.list.clear();
	}

	@Override
	public Iterator<E> iterator() {
		return this.list.iterator();
	}

	@Override
	public int size() {
		return this.list.size();
	}
}
