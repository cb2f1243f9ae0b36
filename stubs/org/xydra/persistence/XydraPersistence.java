/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.persistence;

/**
 * The storage of one xydra repository. Web apps find the instance in the servlet context attribute
 * "org.xydra.persistence"; stores delegate to it. No members are called in this project.
 */
public interface XydraPersistence {
}
