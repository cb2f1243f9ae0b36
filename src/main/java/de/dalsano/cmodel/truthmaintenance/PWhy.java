package de.dalsano.cmodel.truthmaintenance;

import de.dalsano.cmodel.fact.CTriple;

import java.util.Set;

/**
 * P-Why, for each derived triple the set of true premises
 */
public interface PWhy {

	/**
	 * Records that the first triple is a premise of the second; repeated calls with the same pair
	 * add nothing new.
	 */
	void addDerived(CTriple sourceEntity_DataSet_or_Triple, CTriple targetEntity_DataSet_or_Triple);

	/**
	 * @param entity_DataSet_or_Triple_Id
	 * @return a set from real premises
	 */
	Set<CTriple> getReasonsFor(CTriple entity_DataSet_or_Triple_Id);

}
