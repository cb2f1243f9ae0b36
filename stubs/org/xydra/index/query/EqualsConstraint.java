/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.query;

/**
 * The constraint that matches the values equal to an expected one. GWT-translatable.
 *
 * @param <E> entry type
 */
public class EqualsConstraint<E> implements Constraint<E> {

	private final E expected;

	public EqualsConstraint(final E expected) {
		this.expected = expected;
	}

	@Override
	public boolean isStar() {
		return false;
	}

	@Override
	public boolean isExact() {
		return true;
	}

	@Override
	public E getExpected() {
		return this.expected;
	}

	@Override
	public boolean matches(final E element) {
		return this.expected == null ? element == null : this.expected.equals(element);
	}

	@Override
	public String toString() {
		return "='" + this.expected + "'";
	}
}
