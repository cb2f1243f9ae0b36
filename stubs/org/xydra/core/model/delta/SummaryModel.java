/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model.delta;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xydra.base.XId;

/**
 * The summarised changes of a model: one {@link SummaryObject} per changed object, in the order of
 * their first change. GWT-translatable.
 */
public class SummaryModel {

	private final Map<XId, SummaryObject> objects = new LinkedHashMap<XId, SummaryObject>();

	void add(final SummaryObject object) {
		this.objects.put(object.getId(), object);
	}

	/** @return the changed objects by id */
	public Iterator<Map.Entry<XId, SummaryObject>> getChildren() {
		return Collections.unmodifiableMap(this.objects).entrySet().iterator();
	}

	@Override
	public String toString() {
		return this.objects.values().toString();
	}

}
