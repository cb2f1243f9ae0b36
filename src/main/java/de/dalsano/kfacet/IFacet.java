package de.dalsano.kfacet;

import de.dalsano.service.IService;

import java.util.Map;

import org.xydra.base.XId;

/**
 * A Facet is a special part of the system to cover a specific aspect of
 * functionality. Primary facet is a data-facet (xydra). An example of a
 * secondary facet is a fulltext search engine facet.
 * 
 */
public interface IFacet extends IService {

	/**
	 * @return 'external' properties that should be persisted into external data
	 *         stores (like the filesystem), as earmarked properties of
	 *         repository entities.
	 */
	@Deprecated
	Map<XId, String> shouldPersistInExternalFile();

}
