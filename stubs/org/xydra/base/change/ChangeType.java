/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.base.change;

/**
 * What a command or event does: add, remove or change an entity or value, or a transaction of
 * such. GWT-translatable.
 */
public enum ChangeType {

	ADD, REMOVE, CHANGE, TRANSACTION

}
