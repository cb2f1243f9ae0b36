/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.index.impl;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A {@link ReentrantReadWriteLock} used as the application-wide lock; its inherited toString()
 * shows the current read and write holds. JVM only.
 */
public class DebugReentrantReadWriteLock extends ReentrantReadWriteLock {

	private static final long serialVersionUID = 1L;
}
