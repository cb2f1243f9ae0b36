/*
 * A statement entity that exposes its content as a triple.
 */
package de.dalsano.itemset;

import de.dalsano.cmodel.fact.CTriple;

public interface IStatement extends IEntity {
	
	CTriple getTriple();

}
