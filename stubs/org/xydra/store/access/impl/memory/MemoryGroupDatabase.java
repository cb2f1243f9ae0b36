/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.access.impl.memory;

/**
 * The groups of actors, in memory. No members are called in this project: a new database has no
 * groups.
 */
public class MemoryGroupDatabase {
}
