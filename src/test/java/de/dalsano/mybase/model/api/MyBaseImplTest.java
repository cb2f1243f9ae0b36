/*
 * Runs a booted base through its main features. Name lookup ignores case but prefers an exact
 * match. Attributes are inherited from an item's types. Transitive relations and their inverses
 * are inferred and withdrawn again on removal. The tests also cover index recomputation, full-text
 * and autocomplete search, saving and reopening in the xstream format, and SPARQL over the
 * triples. Each test works on items created through the inherited helpers and then checks the item
 * set, the triple index, the inferred model or the search engine.
 */
package de.dalsano.mybase.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.dwzmodel.io.import_before_kgif.StorageManager_v2_xstream;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.ksource.impl.jspwiki.ConfParamsJspWikiSource;
import de.dalsano.ksource.impl.jspwiki.JspWikiSource;
import de.dalsano.ksource.impl.jspwiki.VocabularySourceJspWiki;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.names.AmbiguousNameException;
import de.dalsano.textsearch.Match;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.openrdf.query.BindingSet;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.TupleQueryResult;
import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.value.XIdSetValue;
import org.xydra.base.value.XV;
import org.xydra.base.value.XValue;
import org.xydra.env.Env;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.Iterators;

/**
 * A {@link MyBaseImpl} booted as the program does (conf defaults, createForTest, built-ins):
 * names, relations, CDS inference, full-text search and SPARQL.
 */
public class MyBaseImplTest extends BootedMyBase {

	@Test
	public void namedItemsAreFoundByNameAndRejectedTwice() {
		XId berlin = item("Berlin");
		// Asking twice for the same name gives the same id, not a second item.
		assertEquals(berlin, item("Berlin"));
		// the name index ignores case
		assertEquals(berlin, MyBases.getItemIdByName(this.myBase, "berlin"));
		assertEquals("Berlin", MyBases.getItemByName(this.myBase, "Berlin").getContent().getContentAsString());
		try {
			// A name that differs only in case counts as taken and is rejected with an
			// IllegalStateException.
			MyBases.createNameItem(this.myBase, "BERLIN", this.cd);
			fail("name already used");
		} catch(final IllegalStateException e) {
			// expected
		}
		// two items whose names differ only in case: the exact one wins, a loose lookup is ambiguous
		XId rome1 = Base.toId("rome1");
		ItemSets.createItemWithStringContent(this.myBase.itemSet(), rome1, "Rome", this.cd);
		ItemSets.createItemWithStringContent(this.myBase.itemSet(), Base.toId("rome2"), "ROME", this.cd);
		// The exact spelling "Rome" matches just rome1, so the lookup succeeds.
		assertEquals(rome1, MyBases.getItemIdByName(this.myBase, "Rome"));
		try {
			// "rome" matches neither name exactly and both loosely, so the lookup cannot pick one.
			MyBases.getOrCreateNameItem(this.myBase, "rome", this.cd);
			fail("ambiguous name");
		} catch(final AmbiguousNameException e) {
			// expected
		}
	}

	@Test
	public void nameOfTwoExactItemsIsAmbiguousDespiteOneLooseItem() {
		ItemSets.createItemWithStringContent(this.myBase.itemSet(), Base.toId("rome1"), "Rome", this.cd);
		ItemSets.createItemWithStringContent(this.myBase.itemSet(), Base.toId("rome2"), "Rome", this.cd);
		ItemSets.createItemWithStringContent(this.myBase.itemSet(), Base.toId("rome3"), "ROME", this.cd);
		try {
			// If no exception is thrown, the failure message shows which item was picked. Two
			// exact matches make the name ambiguous, even though only the third item is a loose
			// match.
			fail("picked " + MyBases.getItemIdByName(this.myBase, "Rome"));
		} catch(final AmbiguousNameException e) {
			// expected
		}
	}

	@Test
	public void ownAttributeOfAnItemWinsOverItsTypes() {
		XId cat = item("Cat");
		XId animal = item("Animal");
		ItemSets.addRelated(this.myBase.itemSet(), cat, CDS.INSTANCE.hasType, animal, this.cd);
		XId colour = Base.toId("colour");
		XId legs = Base.toId("legs");
		this.myBase.itemSet().getItemById(animal).setAttribute(colour, XV.toValue("grey"));
		this.myBase.itemSet().getItemById(animal).setAttribute(legs, XV.toValue(4L));
		this.myBase.itemSet().getItemById(cat).setAttribute(colour, XV.toValue("black"));
		// The true argument takes in attributes from the item's types. Cat's own colour, black,
		// hides Animal's grey, while legs is inherited from Animal.
		Map<XId, XValue> atts = MyBases.getAttributesAsMap(this.myBase, cat, true);
		assertEquals(XV.toValue("black"), atts.get(colour));
		assertEquals(XV.toValue(4L), atts.get(legs));
	}

	@Test
	public void metadataOfAServiceNamesEveryTermOfItsVocabulary() throws Exception {
		File dir = Files.createTempDirectory("wiki").toFile();
		// The wiki source reads its text directory and encoding from the config, so both are set
		// before it is built.
		Env.get().conf().set(ConfParamsJspWikiSource.wikiTextDir, dir.getPath());
		Env.get().conf().set(ConfParamsJspWikiSource.wikiSourceEncoding, "UTF-8");
		JspWikiSource source = new JspWikiSource(this.myBase, null);
		source.addBuiltIns(this.myBase.itemSet());
		// Only the built-ins written into the item set are checked, so the directory can go right
		// after addBuiltIns.
		FileUtils.deleteQuietly(dir);
		// PROP_USES_PROPERTY must hold exactly the two JSPWiki attribute ids, no more and no
		// fewer.
		XIdSetValue terms = (XIdSetValue)this.myBase.itemSet().getItemById(source.getId())
		        .getAttribute(VocabularyMyBase.PROP_USES_PROPERTY);
		assertEquals(new HashSet<XId>(Arrays.asList(VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_VERSION.id(),
		        VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_LASTMODIFIED.id())), terms.toSet());
	}

	@Test
	public void transitiveInferenceAppearsAndGoesOnRemoval() {
		XId animal = item("Animal");
		XId mammal = item("Mammal");
		XId cat = item("Cat");
		XId sub = CDS.INSTANCE.hasSubType;
		ItemSets.addRelated(this.myBase.itemSet(), animal, sub, mammal, this.cd);
		ItemSets.addRelated(this.myBase.itemSet(), mammal, sub, cat, this.cd);
		XId car = item("Car");
		XId engine = item("Engine");
		XId piston = item("Piston");
		ItemSets.addRelated(this.myBase.itemSet(), car, CDS.INSTANCE.hasPart, engine, this.cd);
		ItemSets.addRelated(this.myBase.itemSet(), engine, CDS.INSTANCE.hasPart, piston, this.cd);
		// Animal→Mammal→Cat gives the inferred Animal→Cat through hasSubType.
		assertTrue(this.myBase.infModel().contains(animal, sub, cat));
		// only a transitive relation is closed
		assertFalse(this.myBase.infModel().contains(car, CDS.INSTANCE.hasPart, piston));
		// the inverse relation is inferred too
		assertTrue(this.myBase.infModel().contains(cat, CDS.INSTANCE.hasSuperType, animal));
		// The inferred triple lives only in the inferred model. The triple index holds just the
		// asserted ones.
		assertFalse(this.myBase.tripleIndex().contains(animal, sub, cat));

		// Removing Mammal→Cat takes away the triple inferred from it and that triple's inverse.
		// The still-asserted Animal→Mammal keeps its inverse.
		ItemSets.removeRelated(this.myBase.itemSet(), mammal, sub, cat, this.cd);
		assertFalse(this.myBase.infModel().contains(animal, sub, cat));
		assertFalse(this.myBase.infModel().contains(cat, CDS.INSTANCE.hasSuperType, animal));
		assertTrue(this.myBase.infModel().contains(mammal, CDS.INSTANCE.hasSuperType, animal));
	}

	@Test
	public void predicatesBetweenTwoItemsAreTheRelations() {
		XId car = item("Car");
		XId wheel = item("Wheel");
		ItemSets.addRelated(this.myBase.itemSet(), car, CDS.INSTANCE.hasPart, wheel, this.cd);
		// The only predicate between Car and Wheel is the one asserted.
		assertEquals(Arrays.asList(CDS.INSTANCE.hasPart),
		        Iterators.toList(this.myBase.tripleIndex().getPredicates_SXO(car, wheel)));
	}

	@Test
	public void clearLeavesNoRelationOfTheOldItems() {
		XId car = item("Car");
		XId wheel = item("Wheel");
		ItemSets.addRelated(this.myBase.itemSet(), car, CDS.INSTANCE.hasPart, wheel, this.cd);
		// as closing a file does
		this.myBase.clear();
		assertFalse(this.myBase.infModel().contains(car, CDS.INSTANCE.hasPart, wheel));
		assertFalse(this.myBase.infModel().getTriples(car, null, null).hasNext());
	}

	@Test
	public void tripleCountStaysWhenIndexesAreComputedAgain() {
		ItemSets.addRelated(this.myBase.itemSet(), item("Car"), CDS.INSTANCE.hasPart, item("Wheel"), this.cd);
		// The count is taken before the indexes are marked dirty and recomputed, and must be equal
		// after.
		long count = this.myBase.tripleStats().numberOfTriples();
		// as forceInference on the items page does
		this.myBase.indexManager().markAsDirty();
		this.myBase.indexManager().reCompute(null);
		assertEquals(count, this.myBase.tripleStats().numberOfTriples());
	}

	@Test
	public void fullTextSearchFindsItemByWord() {
		XId tea = item("Green tea from Japan");
		item("Black coffee");
		List<XId> found = new ArrayList<XId>();
		// The cast picks the overload that takes a filter. A null filter applies no filter.
		for(Match<XId> m : this.myBase.searchEngine().searchMatches("japan", 10, (IFilter<XId>)null)) {
			found.add(m.getValue());
		}
		// The lowercase query matches "Japan", and nothing in "Black coffee" matches.
		assertEquals(1, found.size());
		assertEquals(tea, found.get(0));
	}

	/**
	 * Returns the matched ids in the order the autocomplete ranks them, at most 10.
	 */
	private List<XId> autocomplete(final String prefix) {
		List<XId> found = new ArrayList<XId>();
		for(Match<XId> m : MyBases.searchItemsAutocomplete(this.myBase, prefix, 10, null)) {
			found.add(m.getValue());
		}
		return found;
	}

	@Test
	public void autocompleteRanksExactBeforeWordBeforePrefixAndFollowsEdits() {
		XId word = item("Modern art museum");
		XId prefix = item("Arts and crafts");
		XId exact = item("Art");
		item("Music");
		// "Arts and crafts" is shorter and sorts first, so only quality puts it last
		assertEquals(Arrays.asList(exact, word, prefix), autocomplete("art"));
		// a phrase needs all its fragments; changed content is found by its new text only
		XId wall = item("Berlin Wall");
		item("Berlin");
		// "Berlin" lacks the fragment "wall", so only "Berlin Wall" has both fragments.
		assertEquals(Arrays.asList(wall), autocomplete("wall, berlin"));
		// Gives the wall item the new name "Oslo", so the search must follow the changed content.
		MyBases.getOrCreateNameItemWithId(this.myBase, wall, "Oslo", this.cd);
		assertEquals(Arrays.asList(wall), autocomplete("osl"));
		// The old text is no longer indexed for the item.
		assertEquals(Arrays.asList(), autocomplete("wall"));
	}

	@Test
	public void fullTextHitInPropertyValueLeadsToItsItemOnce() {
		XId tea = item("Kyoto Tea");
		XId matcha = item("Matcha");
		XId origin = item("Origin");
		ItemSets.setProperty(this.myBase.itemSet(), tea, origin, XV.toValue("near Kyoto"), this.cd);
		ItemSets.setProperty(this.myBase.itemSet(), matcha, origin, XV.toValue("Kyoto"), this.cd);
		Set<XId> found = new HashSet<XId>();
		for(Match<XId> m : this.myBase.searchEngine().searchMatches("kyoto", 10, (IFilter<XId>)null)) {
			// Kyoto Tea matches both by its name and by its property value. add would return false
			// on a second hit, so each item must appear only once.
			assertTrue(found.add(m.getValue()));
		}
		assertEquals(new HashSet<XId>(Arrays.asList(tea, matcha)), found);
	}

	@Test
	public void xstreamFileOfSaveAsOpensInAnotherBase() throws Exception {
		XId car = item("Car");
		XId wheel = item("Wheel");
		ItemSets.addRelated(this.myBase.itemSet(), car, CDS.INSTANCE.hasPart, wheel, this.cd);
		File dir = Files.createTempDirectory("xstream").toFile();
		IoProgressReporter iop = new IoProgressReporter();
		StorageManager_v2_xstream storage = new StorageManager_v2_xstream();
		// The base is saved to a temporary directory and opened into a new test base, so the check
		// reads only what was saved.
		storage.saveAs(this.myBase, dir, null, iop);
		IMyBase copy = MyBaseImpl.createForTest(iop);
		storage.open(dir, copy, iop);
		FileUtils.deleteQuietly(dir);
		// the objects are read straight into the model: its statements hold the relation
		int found = 0;
		for(IStatement stmt : Iterators.toArrayList(copy.itemSet().statements())) {
			CTriple t = stmt.getTriple();
			if(t.s().equals(car) && t.p().equals(CDS.INSTANCE.hasPart) && t.o().equals(wheel)) {
				found++;
			}
		}
		// The relation is in the reopened base's statements exactly once.
		assertEquals(1, found);
	}

	@Test
	public void sparqlQueryOverBaseTriples() throws Exception {
		XId car = item("Car");
		XId wheel = item("Wheel");
		ItemSets.addRelated(this.myBase.itemSet(), car, CDS.INSTANCE.hasPart, wheel, this.cd);
		// The cast reaches the SPARQL wrapper, which is a method of the implementation.
		SesameWrapper sesame = ((MyBaseImpl)this.myBase).getSesameWrapper();
		// The subject and predicate are given as full URIs from the wrapper, so the query matches
		// the base's triples.
		TupleQueryResult result = sesame.query("SELECT ?o WHERE { <" + sesame.toUri(car) + "> <"
		        + sesame.toUri(CDS.INSTANCE.hasPart) + "> ?o }");
		assertTrue(result.hasNext());
		BindingSet bs = result.next();
		assertEquals(wheel, SesameWrapper.toXId(bs.getValue("o").stringValue()));
		// Car has only one part, so exactly one row comes back.
		assertFalse(result.hasNext());
		result.close();
		try {
			// The query text cannot be parsed, so a MalformedQueryException is expected.
			sesame.query("SELECT WHERE nonsense");
			fail("malformed query");
		} catch(final MalformedQueryException e) {
			// expected
		}
	}

}
