package de.dalsano.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.xydra.base.XId;

public class VocabulariesTest {

	@Test
	public void termIdsLocalNamesAndModifiers() {
		Vocabulary voc = Vocabularies.create("testgraph", VocabulariesTest.class);
		VocabularyTerm hidden = voc.addTerm(new VocabularyTerm("testgraph", "att", "hidden"));
		// a repeated term is not added twice; the known one is returned
		assertSame(hidden, voc.addTerm(new VocabularyTerm("testgraph", "att", "hidden")));
		assertEquals("testgraph-att-hidden", hidden.id().toString());
		assertEquals("source-testgraph", new VocabularyTerm(null, "source", "testgraph").id().toString());

		XId level = Vocabularies.addModifier(hidden.id(), "level");
		assertTrue(Vocabularies.containsModifier(level, "level"));
		assertFalse(Vocabularies.containsModifier(hidden.id(), "level"));
		assertTrue(voc.contains(hidden.id()));
		assertFalse(voc.contains(level));
		assertEquals("hidden", Vocabularies.getLocalname(hidden.id()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void localNameMustGiveAValidId() {
		new VocabularyTerm("testgraph", "att", "has space");
	}

}
