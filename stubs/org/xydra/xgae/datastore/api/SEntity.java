/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.xgae.datastore.api;

import java.util.Map;

import com.google.appengine.api.datastore.Entity;

/**
 * A datastore entity: a key with named attributes (properties).
 */
public interface SEntity {

	SKey getKey();

	/** @return attribute name to value, a snapshot */
	Map<String, Object> getAttributes();

	/** Sets an (indexed) attribute; any value the datastore can store, e.g. an EmbeddedEntity. */
	void setAttribute(String name, Object value);

	/** @return the App Engine entity */
	Entity raw();

}
