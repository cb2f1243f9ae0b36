/* Replacement for the unavailable xydra library, written from this project's callers. */
package org.xydra.core.model;

import org.xydra.base.XId;
import org.xydra.base.rmof.XWritableRepository;

/**
 * A repository of live models.
 */
public interface XRepository extends XWritableRepository {

	/** @return the existing model with that id, or a new empty one */
	XModel createModel(XId modelId);

}
