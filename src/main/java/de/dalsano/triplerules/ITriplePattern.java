package de.dalsano.triplerules;

/**
 * A triple pattern (s,p,o) of {@link IVariable}s.
 */
public interface ITriplePattern<K, L, M> {

	/** Prepare the variables of this pattern for use in the given rule. */
	void compile(ITripleRule<K, L, M> rule);

	/**
	 * @return true iff each variable of this pattern has a value in the given binding, so the
	 *         pattern denotes a single triple
	 */
	boolean isBound(IRuleConditionBinding<K, L, M> binding);

	/**
	 * Subject, predicate and object have their own types K, L and M, as in ITripleIndex<K, L, M>.
	 */
	IVariable<M> o();

	IVariable<L> p();

	IVariable<K> s();

	/** @param binding may be null */
	String toString(IRuleConditionBinding<K, L, M> binding);

}
