/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

/**
 * A serialisable triple index for mostly indexing and contains-checks: a single s -> p -> set(o)
 * index, so contains(s,p,o) takes three hash look-ups; see {@link UniformTripleIndex}.
 *
 * @param <K> subject type
 * @param <L> predicate type
 * @param <M> object type
 */
public class FastContainsSerializableTripleIndex<K, L, M> extends UniformTripleIndex<K, L, M> {

	private static final long serialVersionUID = 1L;

}
