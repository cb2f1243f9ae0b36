/*
 * Creates ids: random ones prefixed with "c", and index ids such as "index3" that each instance
 * caches, so every index maps to one XId object.
 */
package de.dalsano.cmodel.fact.impl;

import java.util.HashMap;
import java.util.Map;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.id.UUID;

public class AbstractFactory {

	private static final String PREFIX_INDEX = "index";

	public XId createId() {
		return Base.toId("c" + UUID.uuid(8));
	}

	/**
	 * Synchronized because the map is shared and filled lazily; index 3 builds "index3" once and
	 * returns the cached id after that.
	 */
	public synchronized XId getTheIdForIndex(final int index) {
		XId id = this.indexIds.get(index);
		if (id == null) {
			id = Base.toId(PREFIX_INDEX + index);
			this.indexIds.put(index, id);
		}
		return id;
	}

	private final Map<Integer, XId> indexIds = new HashMap<Integer, XId>();

	public boolean isIndexId(final XId id) {
		return id.toString().startsWith(PREFIX_INDEX);
	}

}
