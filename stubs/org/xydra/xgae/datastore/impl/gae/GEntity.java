/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.xgae.datastore.impl.gae;

import java.util.Map;

import com.google.appengine.api.datastore.Entity;

import org.xydra.xgae.datastore.api.SEntity;
import org.xydra.xgae.datastore.api.SKey;

/**
 * {@link SEntity} over an App Engine {@link Entity}.
 */
public class GEntity implements SEntity {

	private final Entity entity;

	private GEntity(final Entity entity) {
		this.entity = entity;
	}

	public static SEntity wrap(final Entity entity) {
		return new GEntity(entity);
	}

	@Override
	public SKey getKey() {
		return GKey.wrap(this.entity.getKey());
	}

	@Override
	public Map<String, Object> getAttributes() {
		return this.entity.getProperties();
	}

	@Override
	public void setAttribute(final String name, final Object value) {
		this.entity.setProperty(name, value);
	}

	@Override
	public Entity raw() {
		return this.entity;
	}

	@Override
	public String toString() {
		return this.entity.toString();
	}

}
