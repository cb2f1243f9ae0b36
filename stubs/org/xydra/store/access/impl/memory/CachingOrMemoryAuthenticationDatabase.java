/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.store.access.impl.memory;

import java.util.HashMap;
import java.util.Map;

import org.xydra.base.XId;
import org.xydra.store.access.XAuthenticationDatabase;

/**
 * Keeps password hashes and failed-login counts in memory, in front of an optional persistent
 * database: hashes not held in memory are read from it (and kept), counts are also written to it.
 */
public class CachingOrMemoryAuthenticationDatabase implements XAuthenticationDatabase {

	/** null: memory only */
	private final XAuthenticationDatabase persistent;

	private final Map<XId, String> passwordHashes = new HashMap<XId, String>();

	private final Map<XId, Integer> failedLoginAttempts = new HashMap<XId, Integer>();

	/** @param persistent the database behind the cache, null for memory only */
	public CachingOrMemoryAuthenticationDatabase(final XAuthenticationDatabase persistent) {
		this.persistent = persistent;
	}

	@Override
	public synchronized String getPasswordHash(final XId actorId) {
		String hash = this.passwordHashes.get(actorId);
		if (hash == null && this.persistent != null) {
			hash = this.persistent.getPasswordHash(actorId);
			if (hash != null) {
				this.passwordHashes.put(actorId, hash);
			}
		}
		return hash;
	}

	@Override
	public synchronized int incrementFailedLoginAttempts(final XId actorId) {
		final Integer before = this.failedLoginAttempts.get(actorId);
		final int count = before == null ? 1 : before + 1;
		this.failedLoginAttempts.put(actorId, count);
		if (this.persistent != null) {
			this.persistent.incrementFailedLoginAttempts(actorId);
		}
		return count;
	}

}
