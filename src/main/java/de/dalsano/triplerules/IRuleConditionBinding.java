package de.dalsano.triplerules;

/**
 * Values bound to the variables of a rule condition while it is matched.
 */
public interface IRuleConditionBinding<K, L, M> {

	/** @return the value bound to the given variable, or null if it is unbound */
	<E> E boundValue(IVariable<E> variable);

	/**
	 * If this is false, boundValue returns null for the variable.
	 */
	boolean isBound(IVariable<?> variable);

	/** @return the number of bound variables */
	int size();

}
