/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.access.impl.memory;

import org.xydra.store.access.XAuthorisationManager;

/**
 * Rights of actors and groups, in memory, on the groups of a {@link MemoryGroupDatabase}. No rights
 * are queried in this project.
 */
public class MemoryAuthorisationManager implements XAuthorisationManager {

	private final MemoryGroupDatabase groups;

	public MemoryAuthorisationManager(final MemoryGroupDatabase groups) {
		this.groups = groups;
	}

	@Override
	public String toString() {
		return "MemoryAuthorisationManager on " + this.groups;
	}

}
