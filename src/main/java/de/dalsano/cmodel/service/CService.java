package de.dalsano.cmodel.service;

import de.dalsano.cmodel.fact.CFact;
import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;

import java.util.Collection;
import java.util.Set;

import org.xydra.base.IHasXId;

/**
 * a Service implements {@link #processFact(CFact, CFactSource, Collection)}
 * and triggers based on content type and/or triple patterns.
 * 
 */
public interface CService extends IHasXId {
				
	/**
	 * @return the state of this service
	 */
	ServiceState getServiceState();

	/**
	 * @return a {@link CFactSource} with meta data about this service.
	 */
	CFactSource getMetaData();
	
	/**
	 * @return a human-readable label for this service
	 */
	public String label();

	/**
	 * Process a symbol. Must not alter the global meta-model until the iteration is finished.
	 * @param symbol
	 * @param newFacts
	 */
	public void processSymbol(CSymbol symbol, Set<CFact> newFacts);

	/**
	 * Process a triple
	 * @param triple
	 * @param newFacts
	 */
	public void processTriple(CTriple triple, Set<CFact> newFacts);
		
	/**
	 * @param fact that could trigger this services
	 * @param facts which may be altered by this service
	 * @param newInferredFacts to output any new facts that are created as a side effect of the fact processing and should be used in any other service's condition
	 * @return the number of inferred facts
	 */
	int processFact(CFact fact, CFactSource facts, Collection<CFact> newInferredFacts);
	
}
