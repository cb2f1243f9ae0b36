/*
 * Exercises an item set as the program uses it, via the static helpers in ItemSets, Items and
 * Attributes: creating items with content and attributes, adding and removing relations and
 * single-valued properties, renaming and deleting items, listener and index updates on change, and
 * an XML round trip. Each test starts from an empty set without inference and one change-data
 * record that every write is stamped with.
 */
package de.dalsano.itemset.impl.xydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.web.bindery.event.shared.SimpleEventBus;

import de.dalsano.cmodel.content.IanaContentType;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.event.ItemEvent;
import de.dalsano.itemset.impl.ItemSetListeners;
import de.dalsano.itemset.impl.ItemSet_StatementIndex;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.itemset.index.IndexManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.minio.MiniStreamReader;
import org.xydra.base.minio.MiniStreamWriter;
import org.xydra.base.value.XV;
import org.xydra.core.model.XModel;
import org.xydra.env.Env;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;

/**
 * The jobs of an item set as the program uses it: through {@link ItemSetXy} and {@link ItemSets}.
 */
public class ItemSetXyTest {

	/**
	 * Fixed ids shared by all tests; C serves as a third item id in one test and as a statement id
	 * in others.
	 */
	private static final XId A = Base.toId("alpha");
	private static final XId B = Base.toId("beta");
	private static final XId C = Base.toId("gamma");
	private static final XId KNOWS = Base.toId("knows");
	private static final XId AGE = Base.toId("age");
	private static final XId COLOR = Base.toId("color");

	private ItemSetXy itemSet;
	private IChangeData cd;

	/**
	 * Defaults go into the shared environment configuration once, before any item set is created
	 * in setUp.
	 */
	@BeforeClass
	public static void configure() {
		new ConfParamsItemSet().configureDefaults(Env.get().conf());
	}

	@Before
	public void setUp() {
		// as the importers do
		this.itemSet = ItemSetXy.createWithoutInference(new SimpleEventBus());
		this.cd = ChangeDatas.createWithCreationDate_Now("tester", "ItemSetXyTest");
	}

	@Test
	public void createItemWithContentAndAttribute() {
		IItem item = ItemSets.createItemWithStringContent(this.itemSet, A, "Alpha", this.cd);
		assertTrue(this.itemSet.hasItemWithId(A));
		assertEquals(1, this.itemSet.itemCount());
		// The display string is expected to be the content given at creation.
		assertEquals("Alpha", Items.getDisplayString(this.itemSet, A));

		Attributes.setStringAttribute(item, COLOR, "red");
		assertEquals("red", Attributes.getStringAttribute(this.itemSet.getItemById(A), COLOR));

		// content with an explicit content type
		item.getWritableContent().setContent("plain text", IanaContentType.TEXT_PLAIN.getUri(), 1);
		// Reading the item again from the set shows the content and its type were stored, not only
		// held by the writable content object.
		IItem read = this.itemSet.getItemById(A);
		assertEquals("plain text", read.getContent().getContentAsString());
		assertEquals(IanaContentType.TEXT_PLAIN.getUri(), read.getContent().getContentTypeUri());
	}

	@Test
	public void addFindAndRemoveStatementsAndProperties() {
		ItemSets.createItemWithStringContent(this.itemSet, A, "Alpha", this.cd);
		ItemSets.createItemWithStringContent(this.itemSet, B, "Beta", this.cd);

		ItemSets.addRelated(this.itemSet, A, KNOWS, B, this.cd);
		assertTrue(ItemSets.hasRelated(this.itemSet, A, KNOWS, B));
		assertEquals(B, Iterators.toList(ItemSets.getRelatedBy(this.itemSet, A, KNOWS)).get(0));
		// null acts as a wildcard: this asks for every statement with object B, whatever its
		// subject and predicate.
		Set<IStatement> stmts = this.itemSet.getStatementsFor(null, null, B);
		assertEquals(1, stmts.size());
		assertEquals(A, stmts.iterator().next().getTriple().s());

		assertTrue(ItemSets.setProperty(this.itemSet, A, AGE, XV.toValue(42L), this.cd));
		assertEquals(XV.toValue(42L), ItemSets.getPropertyValue(this.itemSet, A, AGE));
		// Setting the same property again replaces the value, so A still has exactly one property
		// afterwards.
		assertTrue(ItemSets.setProperty(this.itemSet, A, AGE, XV.toValue(43L), this.cd));
		assertEquals(1, this.itemSet.getPropertiesFor(A, null).size());
		assertEquals(XV.toValue(43L), ItemSets.getPropertyValue(this.itemSet, A, AGE));

		assertTrue(ItemSets.removeRelated(this.itemSet, A, KNOWS, B, this.cd));
		assertFalse(ItemSets.hasRelated(this.itemSet, A, KNOWS, B));
		assertTrue(this.itemSet.getStatementsFor(A, null, null).isEmpty());
		// Removing a relation that is no longer there returns false rather than failing.
		assertFalse(ItemSets.removeRelated(this.itemSet, A, KNOWS, B, this.cd));

		// A null value removes the property; the call still reports true.
		assertTrue(ItemSets.setProperty(this.itemSet, A, AGE, null, this.cd));
		assertNull(ItemSets.getPropertyValue(this.itemSet, A, AGE));
	}

	@Test
	public void replaceItemIdAndDelete() {
		ItemSets.createItemWithStringContent(this.itemSet, A, "Alpha", this.cd);
		ItemSets.createItemWithStringContent(this.itemSet, B, "Beta", this.cd);
		ItemSets.addRelated(this.itemSet, A, KNOWS, B, this.cd);
		ItemSets.addRelated(this.itemSet, B, KNOWS, A, this.cd);
		ItemSets.setProperty(this.itemSet, A, AGE, XV.toValue(42L), this.cd);

		// Renaming moves the content, properties and relations on both sides: B's statement
		// pointing to A now points to C, and A is no longer used in any statement.
		ItemSets.replaceItemId(this.itemSet, A, C);
		assertEquals(XV.toValue(42L), ItemSets.getPropertyValue(this.itemSet, C, AGE));
		assertNull(this.itemSet.getItemById(A));
		assertEquals("Alpha", Items.getDisplayString(this.itemSet, C));
		assertTrue(ItemSets.hasRelated(this.itemSet, C, KNOWS, B));
		assertTrue(ItemSets.hasRelated(this.itemSet, B, KNOWS, C));
		assertFalse(ItemSets.isUsedInStatements(this.itemSet, A));

		// Deleting C also removes both relations with B and C's properties, leaving only B as an
		// item and no statements.
		ItemSets.deleteItemId(this.itemSet, C, this.cd);
		assertFalse(this.itemSet.hasItemWithId(C));
		assertEquals(1, this.itemSet.itemCount());
		assertEquals(0, this.itemSet.statementCount());
		assertTrue(this.itemSet.getPropertiesFor(C, null).isEmpty());
	}

	@Test
	public void eventsReachListeningIndexes() {
		// The index is created and registered with the manager before the item set is attached; it
		// is then cleared, marked computed and switched to updating, so later changes are expected
		// to reach it while it stays computed.
		IndexManager indexManager = IndexManager.createWithoutItemSet("test");
		ItemSet_StatementIndex stmtIndex = new ItemSet_StatementIndex(Base.toId("test"), indexManager);
		indexManager.setItemSet(this.itemSet);
		indexManager.clearAndMarkAsComputed();
		indexManager.setUpdating(true);
		final List<XId> changedItems = new ArrayList<XId>();
		// Collects the item id of each item event raised on the set's event bus.
		ItemSetListeners.addItemListener(this.itemSet.getEventBus(), new ItemEvent.ItemEventHandler() {
			@Override
			public void onItemEvent(final ItemEvent event) {
				changedItems.add(event.getItemId());
			}
		});

		ItemSets.createItemWithStringContent(this.itemSet, A, "Alpha", this.cd);
		ItemSets.createItemWithStringContent(this.itemSet, B, "Beta", this.cd);
		assertTrue(changedItems.contains(A));
		assertTrue(changedItems.contains(B));

		// C is the statement id here, distinct from the triple (A, knows, B).
		IStatement stmt = this.itemSet.createAndAddStatement(C, A, KNOWS, B, this.cd);
		ITriple<XId, XId, XId> triple = stmt.getTriple();
		// The index finds the statement by its triple and returns it with the id it was created
		// under.
		assertEquals(C, Iterators.toList(stmtIndex.getStatementsForTriple(triple)).get(0).getId());
		assertTrue(indexManager.getIndexState(stmtIndex).isComputed());

		this.itemSet.deleteStatement(C, this.cd);
		// Deleting by statement id must also empty the listening index.
		assertTrue(stmtIndex.isEmpty());
	}

	@Test
	public void writtenAndReadBack() {
		IItem item = ItemSets.createItemWithStringContent(this.itemSet, A, "Alpha", this.cd);
		Attributes.setStringAttribute(item, COLOR, "red");
		ItemSets.createItemWithStringContent(this.itemSet, B, "Beta", this.cd);
		ItemSets.addRelated(this.itemSet, A, KNOWS, B, this.cd);
		ItemSets.setProperty(this.itemSet, A, AGE, XV.toValue(42L), this.cd);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes the whole set as XML into memory, then parses those bytes as UTF-8 back into an
		// XModel.
		this.itemSet.writeToXml(new MiniStreamWriter(out));
		XModel xmodel = ItemSetXy.readFromXmlMiniReader(new MiniStreamReader(new InputStreamReader(
				new ByteArrayInputStream(out.toByteArray()), StandardCharsets.UTF_8)));

		// as the Items.xml importer does
		ItemSetXy copy = ItemSetXy.createWithoutInference(new SimpleEventBus());
		// The copy is filled from the parsed model; it must then hold both items, the attribute,
		// one knows statement without a duplicate, and the property.
		copy.setXModel(xmodel, true, true, true, true);
		assertEquals(2, copy.itemCount());
		assertEquals("Alpha", Items.getDisplayString(copy, A));
		assertEquals("red", Attributes.getStringAttribute(copy.getItemById(A), COLOR));
		assertTrue(ItemSets.hasRelated(copy, A, KNOWS, B));
		assertEquals(1, copy.getStatementsFor(A, KNOWS, B).size());
		assertEquals(XV.toValue(42L), ItemSets.getPropertyValue(copy, A, AGE));
	}

	@Test
	public void rejectsStatementIdReusedForOtherTriple() {
		ItemSets.createItemWithStringContent(this.itemSet, A, "Alpha", this.cd);
		this.itemSet.createAndAddStatement(C, A, KNOWS, B, this.cd);
		// Reusing statement id C for a different triple must throw IllegalArgumentException; the
		// statement count and relations then show the first statement is untouched and the second
		// was not added.
		try {
			this.itemSet.createAndAddStatement(C, A, KNOWS, A, this.cd);
			fail("statement id reused for another triple");
		} catch (final IllegalArgumentException e) {
			// expected
		}
		assertEquals(1, this.itemSet.statementCount());
		assertTrue(ItemSets.hasRelated(this.itemSet, A, KNOWS, B));
		assertFalse(ItemSets.hasRelated(this.itemSet, A, KNOWS, A));
	}

}
