package de.dalsano.mybase.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.value.impl.ByteBasedIdProvider;
import de.dalsano.dwzmodel.io.import_before_kgif.StorageManager_v2_xstream;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.mybase.ConfParamsMyBase;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.names.AmbiguousNameException;
import de.dalsano.p13n.shared.ConfParamsP13n;
import de.dalsano.textsearch.Match;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openrdf.query.BindingSet;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.TupleQueryResult;
import org.xydra.base.Base;
import org.xydra.base.BaseRuntime;
import org.xydra.base.XId;
import org.xydra.base.value.XV;
import org.xydra.conf.IConfig;
import org.xydra.env.Env;
import org.xydra.index.iterator.IFilter;
import org.xydra.index.iterator.Iterators;
import org.xydra.log.api.LoggerFactory;

/**
 * A {@link MyBaseImpl} booted as the program does (conf defaults, createForTest, built-ins):
 * names, relations, CDS inference, full-text search and SPARQL.
 */
public class MyBaseImplTest {

	private IMyBase myBase;
	private IChangeData cd;

	@BeforeClass
	public static void configure() {
		// the defaults ConfParamsDwzModel applies for this layer, and its id provider
		IConfig conf = Env.get().conf();
		new ConfParamsP13n().configureDefaults(conf);
		new ConfParamsItemSet().configureDefaults(conf);
		new ConfParamsMyBase().configureDefaults(conf);
		BaseRuntime.setIdProvider(new ByteBasedIdProvider());
	}

	@Before
	public void setUp() {
		IoProgressReporter iop = IoProgressReporter.createOnLogInfo(LoggerFactory.getLogger(MyBaseImplTest.class));
		this.myBase = MyBaseImpl.createForTest(iop);
		MyBases.addBuiltins(this.myBase, iop);
		this.cd = ChangeDatas.createWithCreationDate_Now("tester", "MyBaseImplTest");
	}

	private XId item(final String name) {
		return MyBases.getOrCreateNameItem(this.myBase, name, this.cd).getId();
	}

	@Test
	public void namedItemsAreFoundByNameAndRejectedTwice() {
		XId berlin = item("Berlin");
		assertEquals(berlin, item("Berlin"));
		// the name index ignores case
		assertEquals(berlin, MyBases.getItemIdByName(this.myBase, "berlin"));
		assertEquals("Berlin", MyBases.getItemByName(this.myBase, "Berlin").getContent().getContentAsString());
		try {
			MyBases.createNameItem(this.myBase, "BERLIN", this.cd);
			fail("name already used");
		} catch(final IllegalStateException e) {
			// expected
		}
		// two items whose names differ only in case: the exact one wins, a loose lookup is ambiguous
		XId rome1 = Base.toId("rome1");
		ItemSets.createItemWithStringContent(this.myBase.itemSet(), rome1, "Rome", this.cd);
		ItemSets.createItemWithStringContent(this.myBase.itemSet(), Base.toId("rome2"), "ROME", this.cd);
		assertEquals(rome1, MyBases.getItemIdByName(this.myBase, "Rome"));
		try {
			MyBases.getOrCreateNameItem(this.myBase, "rome", this.cd);
			fail("ambiguous name");
		} catch(final AmbiguousNameException e) {
			// expected
		}
	}

	@Test
	public void transitiveInferenceAppearsAndGoesOnRemoval() {
		XId animal = item("Animal");
		XId mammal = item("Mammal");
		XId cat = item("Cat");
		XId sub = CDS.INSTANCE.hasSubType;
		ItemSets.addRelated(this.myBase.itemSet(), animal, sub, mammal, this.cd);
		ItemSets.addRelated(this.myBase.itemSet(), mammal, sub, cat, this.cd);
		assertTrue(this.myBase.infModel().contains(animal, sub, cat));
		// the inverse relation is inferred too
		assertTrue(this.myBase.infModel().contains(cat, CDS.INSTANCE.hasSuperType, animal));
		assertFalse(this.myBase.tripleIndex().contains(animal, sub, cat));

		ItemSets.removeRelated(this.myBase.itemSet(), mammal, sub, cat, this.cd);
		assertFalse(this.myBase.infModel().contains(animal, sub, cat));
		assertFalse(this.myBase.infModel().contains(cat, CDS.INSTANCE.hasSuperType, animal));
		assertTrue(this.myBase.infModel().contains(mammal, CDS.INSTANCE.hasSuperType, animal));
	}

	@Test
	public void fullTextSearchFindsItemByWord() {
		XId tea = item("Green tea from Japan");
		item("Black coffee");
		List<XId> found = new ArrayList<XId>();
		for(Match<XId> m : this.myBase.searchEngine().searchMatches("japan", 10, (IFilter<XId>)null)) {
			found.add(m.getValue());
		}
		assertEquals(1, found.size());
		assertEquals(tea, found.get(0));
		assertFalse(MyBases.searchItemsAutocomplete(this.myBase, "gre", 10, null).isEmpty());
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
		assertEquals(1, found);
	}

	@Test
	public void sparqlQueryOverBaseTriples() throws Exception {
		XId car = item("Car");
		XId wheel = item("Wheel");
		ItemSets.addRelated(this.myBase.itemSet(), car, CDS.INSTANCE.hasPart, wheel, this.cd);
		SesameWrapper sesame = ((MyBaseImpl)this.myBase).getSesameWrapper();
		TupleQueryResult result = sesame.query("SELECT ?o WHERE { <" + sesame.toUri(car) + "> <"
		        + sesame.toUri(CDS.INSTANCE.hasPart) + "> ?o }");
		assertTrue(result.hasNext());
		BindingSet bs = result.next();
		assertEquals(wheel, SesameWrapper.toXId(bs.getValue("o").stringValue()));
		assertFalse(result.hasNext());
		result.close();
		try {
			sesame.query("SELECT WHERE nonsense");
			fail("malformed query");
		} catch(final MalformedQueryException e) {
			// expected
		}
	}

}
