package de.dalsano.cmodel.service;

import de.dalsano.cmodel.fact.CFact;
import de.dalsano.triplerules.IReadonlyTriplePatternSet;

import org.xydra.base.XId;

/**
 * Either part may be empty; the engine skips symbol or triple scanning for an empty part.
 */
public interface CServicePattern {

	ContentTypePattern contentPattern();

	IReadonlyTriplePatternSet<XId, XId, XId> triplePattern();

	/**
	 * @param fact
	 * @return true if the pattern matches the given fact
	 */
	boolean matches(CFact fact);
	
}
