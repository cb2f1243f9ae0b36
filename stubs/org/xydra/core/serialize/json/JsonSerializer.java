/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.serialize.json;

import org.xydra.base.minio.MiniWriter;

/**
 * Creates the JSON writers with which a store client serialises what it sends (the counterpart
 * of {@link JsonParser}). GWT-translatable.
 */
public class JsonSerializer {

	/** @return a new {@link JsonOut} on the writer */
	public JsonOut create(final MiniWriter writer) {
		return new JsonOut(writer);
	}

}
