/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.delta;

/**
 * What happened to an object over a range of changes: it was added, removed, or it existed before
 * and after (neutral). GWT-translatable.
 */
public enum ChangeSummaryType {

	Added, Neutral, Removed

}
