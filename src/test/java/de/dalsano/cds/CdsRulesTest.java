package de.dalsano.cds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalsano.triplerules.TripleSetWithDirtyFlag;
import de.dalsano.triplerules.impl.RuleEngine;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.xydra.index.ITripleIndex;
import org.xydra.index.impl.FastContainsSerializableTripleIndex;
import org.xydra.index.query.ITriple;

/**
 * Drives the CDS rules as the inference model of mybase does: all axiomatic rules in one
 * {@link RuleEngine}, one index as source and target, a low-level buffer, then inferAll and
 * incremental inference per added triple (the transitive rule: MyBaseImplTest).
 */
public class CdsRulesTest {

	private ITripleIndex<String, String, String> index;
	private RuleEngine<String, String, String> engine;

	@Before
	public void setUp() {
		this.index = new FastContainsSerializableTripleIndex<String, String, String>();
		this.engine = new RuleEngine<String, String, String>();
		// The low-level buffer starts as an empty set with the dirty flag false, and it is
		// attached before the CDS rules are added.
		this.engine.setLowLevelTripleInferenceSource(new TripleSetWithDirtyFlag<String, String, String>(
				new HashSet<ITriple<String, String, String>>(), false));
		// Each CdsId maps to its name(), so rule terms are plain strings that match the
		// String-typed index.
		new CdsRules<String>(new CdsIdT.IIdMapper<String>() {
			@Override
			public String toId(final CdsId cdsId) {
				return cdsId.name();
			}
		}).addAxiomaticRulesForCDS(this.engine);
	}

	@Test
	public void inverseRuleFiresIncrementallyOnlyForRelationWithInverse() {
		this.index.index("hasPart", "hasInverse", "isPartOf");
		// The hasInverse triple is indexed and inferred in full first, so the data triples below
		// only go through the incremental path.
		this.engine.inferAll(this.index, this.index);
		this.index.index("car", "hasPart", "wheel");
		// Each triple is put into the index before its own incremental call, which reads the same
		// index.
		this.engine.inferIncrementalFromTriple(this.index, "car", "hasPart", "wheel", this.index);
		this.index.index("car", "hasColor", "red");
		this.engine.inferIncrementalFromTriple(this.index, "car", "hasColor", "red", this.index);
		assertTrue(this.index.contains("wheel", "isPartOf", "car"));
		// hasColor has no inverse, so no triple of any predicate (null as wildcard) may run from
		// red back to car.
		assertFalse(this.index.contains("red", null, "car"));
	}

}
