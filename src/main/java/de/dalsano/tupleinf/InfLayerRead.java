package de.dalsano.tupleinf;

/**
 * Which layer of a two-layer (base + inferred) index to read from.
 */
public enum InfLayerRead {

	/** only the stated tuples/triples */
	Base,
	/** only the inferred tuples/triples */
	Infd,
	/** stated and inferred together */
	Both

}
