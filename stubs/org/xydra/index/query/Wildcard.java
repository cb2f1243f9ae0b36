/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.query;

/**
 * The constraint that matches everything. GWT-translatable.
 *
 * @param <E> entry type
 */
public class Wildcard<E> implements Constraint<E> {

	@Override
	public boolean isStar() {
		return true;
	}

	@Override
	public boolean isExact() {
		return false;
	}

	@Override
	public E getExpected() {
		return null;
	}

	@Override
	public boolean matches(final E element) {
		return true;
	}

	@Override
	public String toString() {
		return "*";
	}
}
