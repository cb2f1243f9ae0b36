package de.dalsano.triplerules;

/**
 * A rule "condition => action": for each binding of the variables with which all condition
 * patterns match triples, the action patterns with the same binding give inferred triples.
 */
public interface ITripleRule<K, L, M> {

	/** The condition patterns of a rule; all must match. */
	interface ICondition<K, L, M> extends IReadonlyTriplePatternSet<K, L, M> {

		/** @return this, for chaining */
		ICondition<K, L, M> addCondition(ITriplePattern<K, L, M> pattern);

		/** @param binding may be null */
		String toString(IRuleConditionBinding<K, L, M> binding);

	}

	/** The action patterns of a rule, each gives a triple. */
	interface IAction<K, L, M> extends IReadonlyTriplePatternSet<K, L, M> {

		/** @return this, for chaining */
		IAction<K, L, M> addAction(ITriplePattern<K, L, M> pattern);

	}

	/**
	 * Action patterns take their values from the binding that satisfies the condition, so their
	 * variables must appear in the condition.
	 */
	IAction<K, L, M> action();

	/** Prepare all patterns for matching; called before the rule is used. */
	void compile();

	ICondition<K, L, M> condition();

	/**
	 * The rule's name, used to tell rules apart in output.
	 */
	String label();

}
