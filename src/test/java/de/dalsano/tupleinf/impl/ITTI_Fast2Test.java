/*
 * Checks the tuple index with transitive inference and with inverse indexing. Inferred tuples live
 * apart from stated ones: deIndex removes only stated tuples, and clearInf drops the inferred
 * layer so a removal leaves no stale inference. An index set up as primary with an inverse answers
 * the secondary's tuples swapped, in both directions.
 */
package de.dalsano.tupleinf.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalsano.tupleinf.InfLayerRead;

import org.junit.Test;

public class ITTI_Fast2Test {

	@Test
	public void transitiveIndexInfersChainAndDropsItAfterRemoval() {
		final ITTI_Fast2<String> before = new ITTI_Fast2<String>("before");
		before.setTransitiveFlag(true);
		// With the transitive flag set, a to b and b to c yield the inferred a to c.
		before.index("a", "b");
		before.index("b", "c");
		assertTrue(before.contains("a", "c", InfLayerRead.Both));

		// an inferred tuple cannot be removed, only a stated one
		assertFalse(before.deIndex("a", "c"));
		assertTrue(before.deIndex("b", "c"));
		// as the models do after removals: drop the inferred layer, infer again
		before.clearInf();
		assertFalse(before.contains("a", "c", InfLayerRead.Both));
		assertTrue(before.contains("a", "b", InfLayerRead.Both));
	}

	@Test
	public void inverseIndexAnswersSwappedTuplesOfItsPrimary() {
		final ITTI_Fast2<String> hasPart = new ITTI_Fast2<String>("hasPart");
		final ITTI_Fast2<String> isPartOf = new ITTI_Fast2<String>("isPartOf");
		isPartOf.index("wheel", "car");
		// Tuples stated in isPartOf before the link are visible swapped through hasPart, and
		// tuples added to hasPart afterwards show in isPartOf.
		hasPart.setToPrimaryWithInverseIndex(isPartOf);
		assertTrue(isPartOf.isSecondary());
		assertTrue(hasPart.contains("car", "wheel", InfLayerRead.Both));
		hasPart.index("car", "door");
		assertTrue(isPartOf.contains("door", "car", InfLayerRead.Both));
	}

	@Test(expected = IllegalArgumentException.class)
	public void relationCannotBeItsOwnInverseIndex() {
		new ITTI_Fast2<String>("sameAs").setToPrimaryWithInverseIndex(new ITTI_Fast2<String>("sameAs"));
	}

}
