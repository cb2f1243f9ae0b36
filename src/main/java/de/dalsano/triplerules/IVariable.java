package de.dalsano.triplerules;

/**
 * One position of an {@link ITriplePattern}: either a constant or a named variable (a star) that
 * gets bound while a rule condition is matched. Variables of the same name in the patterns of one
 * rule stand for the same value.
 *
 * @param <E> type of the values at this position
 */
public interface IVariable<E> {

	/** Prepare this variable for use in the given rule. */
	<K, L, M> void compile(ITripleRule<K, L, M> rule);

	/** @return the constant this position requires, or null for a variable (matching anything) */
	E getExpected();

	/** @return true iff this is a variable, not a constant */
	boolean isStar();

	/**
	 * The name under which a variable is bound. Variables with equal names in one rule share one
	 * value. For a constant it is only shown.
	 */
	String name();

	/**
	 * @param binding may be null
	 * @return this position, with its bound value if the binding has one
	 */
	<K, L, M> String toString(IRuleConditionBinding<K, L, M> binding);

}
