/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index;

import java.io.Serializable;

/**
 * A {@link IMapSetIndex} that can be Java-serialised.
 *
 * @param <K> key type
 * @param <E> entry type
 */
public interface ISerializableMapSetIndex<K, E> extends IMapSetIndex<K, E>, Serializable {
}
