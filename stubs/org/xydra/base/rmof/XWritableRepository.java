/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.rmof;

/**
 * A writable repository of models. GWT-translatable.
 */
public interface XWritableRepository {

}
