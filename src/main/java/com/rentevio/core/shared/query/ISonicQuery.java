package com.rentevio.core.shared.query;

/**
 * Which events to fetch: a time range (or all since a key), equality constraints on built-in
 * properties and a maximum number of results.
 */
public interface ISonicQuery {

	TimeConstraint getTimeConstraint();

	Iterable<KeyValueConstraint> getKeyValueConstraints();

	/**
	 * Maximum number of events a result may hold.
	 */
	int getLimit();

}
