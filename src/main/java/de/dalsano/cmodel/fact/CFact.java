package de.dalsano.cmodel.fact;

import org.xydra.base.IHasXId;

/**
 * Facts are the addressable entities, such as symbols and triples, and each has an XId.
 */
public interface CFact extends ICanDebug, IHasXId, CEntity {

	/**
	 * @return a {@link IChangeData} instance with supposedly the same lifecycle
	 *         as this {@link CFact}. Can be NULL if no such information was
	 *         gathered.
	 */
	IChangeData getChangeData();

}
