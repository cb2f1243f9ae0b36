package com.rentevio.core.shared.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A query built with {@link #build(TimeConstraint)}, then {@link Builder#where(KeyValueConstraint)}
 * any number of times and {@link Builder#done()}.
 */
public class SonicQuery implements ISonicQuery {

	/** Maximum number of results of a query */
	public static final int DEFAULT_LIMIT = 10000;

	public static class Builder {

		private final SonicQuery query;

		private Builder(final TimeConstraint timeConstraint) {
			this.query = new SonicQuery(timeConstraint);
		}

		/** Adds a constraint; all constraints must hold. */
		public Builder where(final KeyValueConstraint constraint) {
			// where() may still be called after done(); it changes the query already returned.
			this.query.constraints.add(constraint);
			return this;
		}

		public SonicQuery done() {
			// Returns the builder's own query, not a copy.
			return this.query;
		}
	}

	private final TimeConstraint timeConstraint;
	private final List<KeyValueConstraint> constraints = new ArrayList<KeyValueConstraint>();

	private SonicQuery(final TimeConstraint timeConstraint) {
		this.timeConstraint = timeConstraint;
	}

	public static Builder build(final TimeConstraint timeConstraint) {
		return new Builder(timeConstraint);
	}

	@Override
	public TimeConstraint getTimeConstraint() {
		return this.timeConstraint;
	}

	@Override
	public Iterable<KeyValueConstraint> getKeyValueConstraints() {
		// Returns the live list, not a copy.
		return this.constraints;
	}

	@Override
	public int getLimit() {
		// Always the default; a query cannot ask for a different limit.
		return DEFAULT_LIMIT;
	}

	@Override
	public String toString() {
		return "time " + this.timeConstraint + " where " + this.constraints + " limit " + getLimit();
	}

}
