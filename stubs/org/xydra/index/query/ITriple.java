/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.query;

/**
 * A (subject, predicate, object) triple, seen as the tuple (key1, key2, entry). GWT-translatable.
 *
 * @param <K> subject type
 * @param <L> predicate type
 * @param <M> object type
 */
public interface ITriple<K, L, M> {

	K getKey1();

	L getKey2();

	M getEntry();

	/** @return the subject, same as {@link #getKey1()} */
	K s();

	/** @return the predicate, same as {@link #getKey2()} */
	L p();

	/** @return the object, same as {@link #getEntry()} */
	M o();
}
