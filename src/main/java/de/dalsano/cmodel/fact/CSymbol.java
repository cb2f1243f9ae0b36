package de.dalsano.cmodel.fact;

public interface CSymbol extends IHasContent, IHasWritableContent, CFact {

	// interface methods

	/**
	 * @return true if this symbol just represents a variable, or a resolvable
	 *         address for a cloud document/object, etc.<br/>
	 *         false if this symbol contains its own and only value.
	 */
	public boolean isReference();

}
