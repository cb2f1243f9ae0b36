/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.xgae.datastore.impl.gae;

import com.google.appengine.api.datastore.Key;

import org.xydra.xgae.datastore.api.SKey;

/**
 * {@link SKey} over an App Engine {@link Key}.
 */
public class GKey implements SKey {

	private final Key key;

	private GKey(final Key key) {
		this.key = key;
	}

	public static SKey wrap(final Key key) {
		return new GKey(key);
	}

	@Override
	public String getName() {
		return this.key.getName();
	}

	@Override
	public Key raw() {
		return this.key;
	}

	@Override
	public String toString() {
		return this.key.toString();
	}

}
