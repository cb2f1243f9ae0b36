/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.xgae.datastore.api;

import com.google.appengine.api.datastore.Key;

/**
 * A datastore key.
 */
public interface SKey {

	/** @return the key name */
	String getName();

	/** @return the App Engine key */
	Key raw();

}
