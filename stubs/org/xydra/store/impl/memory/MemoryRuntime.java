/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.impl.memory;

import org.xydra.store.XydraPlatformRuntime;

/**
 * The platform runtime for running everything in memory of this JVM (local servers, tests). Memory
 * needs no per-request set-up or clean-up.
 */
public class MemoryRuntime implements XydraPlatformRuntime {

	@Override
	public void startRequest() {
		// nothing to attach to the request thread
	}

	@Override
	public void finishRequest() {
		// nothing to flush or release
	}

}
