package de.dalsano.tupleinf;

/**
 * Which layer of a two-layer (base + inferred) index to write to.
 */
public enum InfLayerWrite {

	/** the stated tuples/triples */
	Base,
	/** the inferred tuples/triples */
	Infd;

	/** @return the {@link InfLayerRead} that reads exactly this layer */
	public InfLayerRead asReadAccess() {
		switch (this) {
		case Base:
			return InfLayerRead.Base;
		case Infd:
			return InfLayerRead.Infd;
		// Only reached if a constant is added to this enum without a case here.
		default:
			throw new AssertionError(this);
		}
	}

}
