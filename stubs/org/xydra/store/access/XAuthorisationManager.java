/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.access;

/**
 * The rights of actors and groups on a repository. No members are called in this project.
 */
public interface XAuthorisationManager {
}
