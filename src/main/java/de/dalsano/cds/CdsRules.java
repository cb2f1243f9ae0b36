/*
 * Defines a fixed set of inference rules over the CDS vocabulary and registers them with an
 * IRuleEngine. It also estimates how costly a triple pattern is to match. The constructor resolves
 * the vocabulary tokens through a CdsIdT, and every rule's fixed positions take their values from
 * it. Each add...Rules method fills the patterns of its TripleRule fields and hands the rules to
 * the engine; addAxiomaticRulesForCDS adds the transitive group first, then all the others. The
 * cost methods count a pattern's open positions and add a surcharge for predicates such as hasType
 * or sameAs.
 */
package de.dalsano.cds;

import de.dalsano.triplerules.IRuleEngine;
import de.dalsano.triplerules.ITriplePattern;
import de.dalsano.triplerules.IVariable;
import de.dalsano.triplerules.impl.ConditionBinding;
import de.dalsano.triplerules.impl.ICostEstimator;
import de.dalsano.triplerules.impl.RuleEngine;
import de.dalsano.triplerules.impl.RuleUtils;
import de.dalsano.triplerules.impl.TriplePattern;
import de.dalsano.triplerules.impl.TripleRule;

/**
 * Some axiomatic rules that can be applied for the CDS vocabulary.
 */
public class CdsRules<T> implements ICostEstimator<T, T, T> {

	/**
	 * Each rule starts with only a name; its conditions and actions are added when the method for
	 * its group runs.
	 */
	private final TripleRule<T, T, T> r01_transitive = new TripleRule<T, T, T>("r01-transitive");
	private final TripleRule<T, T, T> r02_inverseA = new TripleRule<T, T, T>("r02-inverse-A");
	private final TripleRule<T, T, T> r03_inverseT = new TripleRule<T, T, T>("r03-inverse-T");
	private final TripleRule<T, T, T> r04_type_inheritance = new TripleRule<T, T, T>("r04-type-inheritance");
	private final TripleRule<T, T, T> r05_rel_inheritance = new TripleRule<T, T, T>("r05-relation-inheritance");
	private final TripleRule<T, T, T> r06_alias_s = new TripleRule<T, T, T>("r06-alias_s");
	private final TripleRule<T, T, T> r07_alias_p = new TripleRule<T, T, T>("r07-alias_p");
	private final TripleRule<T, T, T> r08_alias_o = new TripleRule<T, T, T>("r08-alias_o");
	private final TripleRule<T, T, T> r09_symmetric_A = new TripleRule<T, T, T>("r09-symmetric-A");
	private final TripleRule<T, T, T> r10_selfInverse_symmetric = new TripleRule<T, T, T>("r10_selfInverse_symmetric");
	private final TripleRule<T, T, T> r11_symmetric_selfInverse = new TripleRule<T, T, T>("r11_symmetric_selfInverse");
	private final TripleRule<T, T, T> r12_inverseCausesSameAs = new TripleRule<T, T, T>("r12_inverseCausesSameAs");
	private final TripleRule<T, T, T> r13_inverseType = new TripleRule<T, T, T>("r13-inverseType");

	private final TripleRule<T, T, T> r14_sameAs_s = new TripleRule<T, T, T>("r14-sameAs-s");
	private final TripleRule<T, T, T> r15_sameAs_p = new TripleRule<T, T, T>("r15-sameAs-p");
	private final TripleRule<T, T, T> r16_sameAs_o = new TripleRule<T, T, T>("r16-sameAs-o");

	private final TripleRule<T, T, T> r17_inv_subType_inv = new TripleRule<T, T, T>("r17-inv-subType-inv");

	/**
	 * Fixed rule positions compare against these tokens, so the mapper has to give each CdsId the
	 * same token the engine's triples use.
	 */
	private final CdsIdT<T> cds;

	public CdsRules(final CdsIdT.IIdMapper<T> mapper) {
		this.cds = new CdsIdT<T>(mapper);
	}

	/**
	 * As the rule comments show, each pattern gives subject, predicate and object as a name plus
	 * an expected token, with null leaving the position open. Repeated names such as alias join
	 * the two conditions. For example, (x isAliasOf y) with (x hasTag z) yields (y hasTag z).
	 */
	private void addAliasRules(final IRuleEngine<T, T, T> engine) {
		/* (alias isAliasOf resolved) & (alias p o) => (resolved p o) */
		this.r06_alias_s.condition().addCondition(
				new TriplePattern<T, T, T>("alias", null, "fix1", this.cds.isAliasOf, "resolved", null)).addCondition(
				new TriplePattern<T, T, T>("alias", null, "p", null, "o", null));
		this.r06_alias_s.action().addAction(
				new TriplePattern<T, T, T>("resolved", null, "p", null, "o", null));
		engine.addRule(this.r06_alias_s);

		/* (alias isAliasOf resolved) & (s alias o) => (s resolved o) */
		this.r07_alias_p.condition().addCondition(
				new TriplePattern<T, T, T>("alias", null, "fix1", this.cds.isAliasOf, "resolved", null)).addCondition(
				new TriplePattern<T, T, T>("s", null, "alias", null, "o", null));
		this.r07_alias_p.action().addAction(
				new TriplePattern<T, T, T>("s", null, "resolved", null, "o", null));
		engine.addRule(this.r07_alias_p);

		/* (alias isAliasOf resolved) & (s p alias) => (s p resolved) */
		this.r08_alias_o.condition().addCondition(
				new TriplePattern<T, T, T>("alias", null, "fix1", this.cds.isAliasOf, "resolved", null)).addCondition(
				new TriplePattern<T, T, T>("s", null, "p", null, "alias", null));
		this.r08_alias_o.action().addAction(
				new TriplePattern<T, T, T>("s", null, "p", null, "resolved", null));
		engine.addRule(this.r08_alias_o);
	}

	/**
	 * Same scheme as the alias rules, keyed on sameAs: r14, r15 and r16 move the subject,
	 * predicate or object from the first term of the sameAs triple to the second. For example, (a
	 * sameAs b) with (a hasPart c) yields (b hasPart c). The reverse direction needs (b sameAs a),
	 * which r09 derives once sameAs carries the symmetric type that CdsIdT.addAxiomaticTriples
	 * indexes.
	 */
	private void addSameAsRules(final IRuleEngine<T, T, T> engine) {
		this.r14_sameAs_s.condition().addCondition(
				new TriplePattern<T, T, T>("a", null, "fix1", this.cds.sameAs, "b", null)).addCondition(
				new TriplePattern<T, T, T>("a", null, "p", null, "c", null));
		this.r14_sameAs_s.action().addAction(
				new TriplePattern<T, T, T>("b", null, "p", null, "c", null));
		engine.addRule(this.r14_sameAs_s);

		this.r15_sameAs_p.condition().addCondition(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.sameAs, "r", null)).addCondition(
				new TriplePattern<T, T, T>("a", null, "p", null, "b", null));
		this.r15_sameAs_p.action().addAction(
				new TriplePattern<T, T, T>("a", null, "r", null, "b", null));
		engine.addRule(this.r15_sameAs_p);

		this.r16_sameAs_o.condition().addCondition(
				new TriplePattern<T, T, T>("b", null, "fix1", this.cds.sameAs, "c", null)).addCondition(
				new TriplePattern<T, T, T>("a", null, "p", null, "b", null));
		this.r16_sameAs_o.action().addAction(
				new TriplePattern<T, T, T>("a", null, "p", null, "c", null));
		engine.addRule(this.r16_sameAs_o);
	}

	/**
	 * The assertion runs only with assertions enabled and uses RuleUtils to check that an r05
	 * result can match r01's conditions.
	 */
	public void addAxiomaticRulesForCDS(final IRuleEngine<T, T, T> engine) {
		addTransitiveRules(engine);
		addAxiomaticRulesForCDS_exceptTransitives(engine);

		assert RuleUtils.couldTrigger(this.r05_rel_inheritance, this.r01_transitive);
	}

	/**
	 * Adds every group except the transitive one, in this fixed order.
	 */
	public void addAxiomaticRulesForCDS_exceptTransitives(final IRuleEngine<T, T, T> engine) {
		addInverseRules(engine);
		addAliasRules(engine);
		addSameAsRules(engine);
		addTypeInheritanceRules(engine);
		addSymmetricRules(engine);

		// r03_inverseT must never trigger r04_type_inheritance
		assert !RuleUtils.couldTrigger(this.r03_inverseT, this.r04_type_inheritance);
	}

	/**
	 * r10 and r11 turn self-inverse and symmetric typing into each other. r12 closes inverse
	 * chains: (hasTarget hasInverse hasSource) with (hasSource hasInverse hasTarget) gives
	 * (hasTarget sameAs hasTarget).
	 */
	private void addSymmetricRules(final IRuleEngine<T, T, T> engine) {
		/* (x p y) & (p hasType symmetricRelation) => (y p x) */
		this.r09_symmetric_A.condition().addCondition(
				new TriplePattern<T, T, T>("x", null, "p", null, "y", null)).addCondition(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.hasType, "fix2", this.cds.type_symmetricRelation));
		this.r09_symmetric_A.action().addAction(
				new TriplePattern<T, T, T>("y", null, "p", null, "x", null));
		engine.addRule(this.r09_symmetric_A);

		/* (p hasInverse p) => (p hasType symmetricRelation) */
		this.r10_selfInverse_symmetric.condition().addCondition(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.hasInverse, "p", null));
		this.r10_selfInverse_symmetric.action().addAction(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.hasType, "fix2", this.cds.type_symmetricRelation));
		engine.addRule(this.r10_selfInverse_symmetric);

		/* (p hasType symmetricRelation) => (p hasInverse p) */
		this.r11_symmetric_selfInverse.condition().addCondition(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.hasType, "fix2", this.cds.type_symmetricRelation));
		this.r11_symmetric_selfInverse.action().addAction(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.hasInverse, "p", null));
		engine.addRule(this.r11_symmetric_selfInverse);

		/* (p hasInverse q) & (q hasInverse r) => (p sameAs r) */
		this.r12_inverseCausesSameAs.condition().addCondition(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.hasInverse, "q", null)).addCondition(
				new TriplePattern<T, T, T>("q", null, "fix1", this.cds.hasInverse, "r", null));
		this.r12_inverseCausesSameAs.action().addAction(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.sameAs, "r", null));
		engine.addRule(this.r12_inverseCausesSameAs);
	}

	/**
	 * r02 mirrors a triple through its predicate's inverse: (a hasPart b) with (hasPart hasInverse
	 * isPartOf) gives (b isPartOf a). r13 copies every type of a relation, transitive or symmetric
	 * included, to its inverse.
	 */
	public void addInverseRules(final IRuleEngine<T, T, T> engine) {
		/* (x p y) & (p hasInverse q) => (y q x) */
		this.r02_inverseA.condition().addCondition(
				new TriplePattern<T, T, T>("x", null, "p", null, "y", null)).addCondition(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.hasInverse, "q", null));
		this.r02_inverseA.action().addAction(
				new TriplePattern<T, T, T>("y", null, "q", null, "x", null));
		engine.addRule(this.r02_inverseA);

		/* (p hasInverse q) => (q hasInverse p) */
		this.r03_inverseT.condition().addCondition(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.hasInverse, "q", null));
		this.r03_inverseT.action().addAction(
				new TriplePattern<T, T, T>("q", null, "fix2", this.cds.hasInverse, "p", null));
		/* (p hasInverse q) & (p hasType t) => (q hasType t) */
		this.r13_inverseType.condition().addCondition(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.hasInverse, "q", null)).addCondition(
				new TriplePattern<T, T, T>("p", null, "fix2", this.cds.hasType, "t", null));
		this.r13_inverseType.action().patterns().add(
				new TriplePattern<T, T, T>("q", null, "fix3", this.cds.hasType, "t", null));
		engine.addRule(this.r13_inverseType);
	}

	/**
	 * Every surcharge stays below 1.0, the cost of one open position, so it ranks patterns that
	 * have the same number of open positions without outweighing a further open one.
	 */
	private double additionalPredicateCosts(final IVariable<T> var) {
		final T p = var.getExpected();
		if (p == null) {
			return 0.0;
		}
		if (p.equals(this.cds.hasSubType)) {
			return 0.2;
		}
		if (p.equals(this.cds.hasSuperType)) {
			return 0.2;
		}
		if (p.equals(this.cds.hasInverse)) {
			return 0.2;
		}

		if (p.equals(this.cds.sameAs)) {
			return 0.7;
		}

		if (p.equals(this.cds.hasAlias)) {
			return 0.8;
		}
		if (p.equals(this.cds.isAliasOf)) {
			return 0.8;
		}

		if (p.equals(this.cds.hasType)) {
			return 0.9;
		}
		if (p.equals(this.cds.hasInstance)) {
			return 0.9;
		}

		return 0.0;
	}

	/**
	 * For example, with (hasSubType hasType transitiveRelation), the triples (a hasSubType b) and
	 * (b hasSubType c) give (a hasSubType c). All three conditions share p, so only predicates
	 * typed transitive qualify.
	 */
	public void addTransitiveRules(final IRuleEngine<T, T, T> engine) {
		/* (x p y) & (y p z) & (p hasType transitiveRelation) => (x p z) */
		this.r01_transitive.condition().addCondition(
				new TriplePattern<T, T, T>("x", null, "p", null, "y", null)).addCondition(
				new TriplePattern<T, T, T>("y", null, "p", null, "z", null)).addCondition(
				new TriplePattern<T, T, T>("p", null, "fix1", this.cds.hasType, "fix2", this.cds.type_transitiveRelation));
		this.r01_transitive.action().addAction(
				new TriplePattern<T, T, T>("x", null, "p", null, "z", null));

		engine.addRule(this.r01_transitive);
	}

	/**
	 * r04 climbs the type hierarchy and r05 the relation hierarchy: (x hasPart y) with (hasPart
	 * hasSuperType hasDetail) yields (x hasDetail y). CdsIdT's axioms hold (hasDetail hasSubType
	 * hasPart); r02 turns that into the hasSuperType form these rules match. r17 then places
	 * isPartOf under hasContext.
	 */
	public void addTypeInheritanceRules(final IRuleEngine<T, T, T> engine) {
		/* (x hasType t) & (t hasSuperType u) => (x hasType u) */
		this.r04_type_inheritance.condition().addCondition(
				new TriplePattern<T, T, T>("x", null, "fix1", this.cds.hasType, "t", null)).addCondition(
				new TriplePattern<T, T, T>("t", null, "fix2", this.cds.hasSuperType, "u", null));
		this.r04_type_inheritance.action().addAction(
				new TriplePattern<T, T, T>("x", null, "fix3", this.cds.hasType, "u", null));
		engine.addRule(this.r04_type_inheritance);

		/* (x p y) & (p hasSuperType u) => (x u y) */
		this.r05_rel_inheritance.condition().addCondition(
				new TriplePattern<T, T, T>("x", null, "p", null, "y", null)).addCondition(
				new TriplePattern<T, T, T>("p", null, "fix2", this.cds.hasSuperType, "u", null));
		this.r05_rel_inheritance.action().addAction(
				new TriplePattern<T, T, T>("x", null, "u", null, "y", null));
		engine.addRule(this.r05_rel_inheritance);

		/* (a hasInverse b) & (c hasInverse d) & (a hasSuperType c) => (b hasSuperType d) */
		this.r17_inv_subType_inv.condition().addCondition(
				new TriplePattern<T, T, T>("a", null, "fix1", this.cds.hasInverse, "b", null)).addCondition(
				new TriplePattern<T, T, T>("c", null, "fix2", this.cds.hasInverse, "d", null)).addCondition(
				new TriplePattern<T, T, T>("a", null, "fix3", this.cds.hasSuperType, "c", null));
		this.r17_inv_subType_inv.action().addAction(
				new TriplePattern<T, T, T>("b", null, "fix1", this.cds.hasSuperType, "d", null));
		engine.addRule(this.r17_inv_subType_inv);
	}

	/**
	 * A position costs 1.0 only when it is a star that the binding does not bind; a null binding
	 * counts every star as open.
	 */
	private double estimateCosts(final IVariable<T> var, final ConditionBinding<T, T, T> binding) {
		if (!var.isStar() || binding != null && binding.isBound(var)) {
			return 0.0;
		}
		return 1.0;
	}

	@Override
	public double estimatedCosts(final ITriplePattern<T, T, T> pattern) {
		return estimatedCosts(pattern, null);
	}

	/**
	 * Example with no binding: subject and object are unbound stars, and the predicate is not a
	 * star and expects hasType. That gives 1.0 + 1.0 + 0.0, plus the 0.9 surcharge, for 2.9. No
	 * surcharge is added when the predicate is open or when nothing is open, so a fully bound
	 * pattern costs 0.0.
	 */
	@Override
	public double estimatedCosts(final ITriplePattern<T, T, T> pattern, final ConditionBinding<T, T, T> binding) {
		double open = 0.0;
		open += estimateCosts(pattern.s(), binding);
		open += estimateCosts(pattern.o(), binding);
		final double pCosts = estimateCosts(pattern.p(), binding);
		open += pCosts;

		// additional costs for some relations (inferrable)
		if (pCosts == 0.0 && open > 0.0) {
			open += additionalPredicateCosts(pattern.p());
		}

		return open;
	}

	/**
	 * Uses enum names as tokens, so hasType becomes the string hasType. It registers every group
	 * and prints the rules through dumpRules.
	 */
	public static void main(final String[] args) {
		final CdsRules<String> cdsRules = new CdsRules<String>(new CdsIdT.IIdMapper<String>() {
			@Override
			public String toId(final CdsId cdsId) {
				return cdsId.name();
			}
		});
		final RuleEngine<String, String, String> ruleEngine = new RuleEngine<String, String, String>();
		cdsRules.addAxiomaticRulesForCDS(ruleEngine);
		ruleEngine.dumpRules();
	}

}
