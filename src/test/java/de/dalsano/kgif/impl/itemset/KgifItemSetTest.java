/*
 * Writes item sets to KGIF text with KgifItemSetWrite and reads the text back into a fresh set
 * with KgifItemset, then compares what came back. The reader reports through a message callback;
 * tests keep only messages starting with "Parse problem" to see what the validating reader
 * complained about. Item-set defaults are configured once before any set is built, and every set
 * is made without inference on its own event bus, so sets hold only stated facts. One test
 * rewrites the KGIF text between writing and reading to feed a URI as attribute name.
 */
package de.dalsano.kgif.impl.itemset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.web.bindery.event.shared.SimpleEventBus;
import com.valtevex.kgif.io.common.impl.InputStreamSource;
import com.valtevex.kgif.v1_1_0.read.KgifReadWriteException;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.itemset.impl.xydra.ItemSetXy;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.id.XidCodec;
import org.xydra.base.value.XV;
import org.xydra.env.Env;

/**
 * An item set saved as KGIF with {@link KgifItemSetWrite} and loaded with {@link KgifItemset}, as
 * the program's export and import do.
 */
public class KgifItemSetTest {

	/**
	 * These ids serve as item ids and as the relation and property ids of statements; KNOWS and
	 * AGE are made items too, so the written statements refer only to existing items.
	 */
	private static final XId A = Base.toId("alpha");
	private static final XId B = Base.toId("beta");
	private static final XId KNOWS = Base.toId("knows");
	private static final XId AGE = Base.toId("age");
	private static final XId COLOR = Base.toId("color");

	@BeforeClass
	public static void configure() {
		new ConfParamsItemSet().configureDefaults(Env.get().conf());
	}

	@Test
	public void itemSetSurvivesKgif() throws Exception {
		// One change data is used for every creation in the test.
		final IChangeData cd = ChangeDatas.createWithCreationDate_Now("tester", "KgifItemSetTest");
		final ItemSetXy itemSet = ItemSetXy.createWithoutInference(new SimpleEventBus());
		final IItem alpha = ItemSets.createItemWithStringContent(itemSet, A, "Alpha", cd);
		Attributes.setStringAttribute(alpha, COLOR, "red");
		ItemSets.createItemWithStringContent(itemSet, B, "Beta", cd);
		ItemSets.createItemWithStringContent(itemSet, KNOWS, "knows", cd);
		ItemSets.createItemWithStringContent(itemSet, AGE, "age", cd);
		ItemSets.addRelated(itemSet, A, KNOWS, B, cd);
		// The Long 42 is stored as a typed property value, whose content type is compared after
		// reading.
		ItemSets.setProperty(itemSet, A, AGE, XV.toValue(42L), cd);

		final StringWriter w = new StringWriter();
		new KgifItemSetWrite().writeKGIF(itemSet, w, "KgifItemSetTest");

		final ItemSetXy copy = ItemSetXy.createWithoutInference(new SimpleEventBus());
		final List<String> problems = new ArrayList<String>();
		// The written text is turned into UTF-8 bytes because the reader takes an input stream;
		// the name given to InputStreamSource labels the source.
		KgifItemset.readKgif(new InputStreamSource("items.kgif.xml", new ByteArrayInputStream(w.toString().getBytes(
				StandardCharsets.UTF_8))), copy, msg -> {
					if (msg.startsWith("Parse problem")) {
						problems.add(msg);
					}
				});
		// Comparing the list's text puts every reported problem into the failure message.
		assertEquals("[]", problems.toString());

		// Four items: alpha, beta, knows and age; the statement and the property are not counted.
		assertEquals(4, copy.itemCount());
		assertEquals("Alpha", Items.getDisplayString(copy, A));
		assertEquals("red", Attributes.getStringAttribute(copy.getItemById(A), COLOR));
		assertTrue(ItemSets.hasRelated(copy, A, KNOWS, B));
		assertEquals(1, copy.getStatementsFor(A, KNOWS, B).size());
		// The statement id survives the round trip, not just its subject, predicate and object.
		assertEquals(itemSet.getStatementsFor(A, KNOWS, B).iterator().next().getId(), copy.getStatementsFor(A, KNOWS, B)
				.iterator().next().getId());
		// property values come back as text with their content type
		final IProperty age = ItemSets.getProperty(copy, A, AGE);
		assertEquals("42", age.getContent().getContentAsString());
		assertEquals(ItemSets.getProperty(itemSet, A, AGE).getContent().getContentTypeUri(), age.getContent()
				.getContentTypeUri());
		// the items of the first set stay bound to it after the copy was made
		assertSame(itemSet, itemSet.items().next().itemSet());
	}

	@Test
	public void itemWithoutContentSurvivesKgif() throws Exception {
		// as the 'Edit text' page makes an item
		final ItemSetXy itemSet = ItemSetXy.createWithoutInference(new SimpleEventBus());
		// Created with no content, unlike the items made with createItemWithStringContent.
		itemSet.getOrCreateAndAddItem(A, ChangeDatas.createWithCreationDate_Now("tester", "KgifItemSetTest"));
		final StringWriter w = new StringWriter();
		new KgifItemSetWrite().writeKGIF(itemSet, w, "KgifItemSetTest");

		final ItemSetXy copy = ItemSetXy.createWithoutInference(new SimpleEventBus());
		KgifItemset.readKgif(new InputStreamSource("items.kgif.xml", new ByteArrayInputStream(w.toString().getBytes(
				StandardCharsets.UTF_8))), copy, msg -> {});
		// With no content the display string is the id text "alpha".
		assertEquals("alpha", Items.getDisplayString(copy, A));
	}

	@Test
	public void attributeNamedByUriSurvivesReading() throws Exception {
		// KGIF from another tool may name a node attribute by a URI, which is no valid id
		final ItemSetXy itemSet = ItemSetXy.createWithoutInference(new SimpleEventBus());
		Attributes.setStringAttribute(ItemSets.createItemWithStringContent(itemSet, A, "Alpha", ChangeDatas
				.createWithCreationDate_Now("tester", "KgifItemSetTest")), COLOR, "red");
		final StringWriter w = new StringWriter();
		new KgifItemSetWrite().writeKGIF(itemSet, w, "KgifItemSetTest");
		// Renames the attribute in the written text by replacing its quoted name.
		final String kgif = w.toString().replace("\"color\"", "\"http://example.org/color\"");

		final ItemSetXy copy = ItemSetXy.createWithoutInference(new SimpleEventBus());
		KgifItemset.readKgif(new InputStreamSource("items.kgif.xml", new ByteArrayInputStream(kgif.getBytes(
				StandardCharsets.UTF_8))), copy, msg -> {});
		// The reader stores the URI name under the id XidCodec.encodeAsXId makes from it with the
		// argument 100; the KGIF text serves as failure message.
		assertEquals(kgif, "red", Attributes.getStringAttribute(copy.getItemById(A), XidCodec.encodeAsXId(
				"http://example.org/color", 100)));
	}

	@Test
	public void readingRejectsLinkToMissingItem() throws Exception {
		// a statement whose object is no item: the validating reader stops before the document end and
		// throws
		final ItemSetXy itemSet = ItemSetXy.createWithoutInference(new SimpleEventBus());
		final IChangeData cd = ChangeDatas.createWithCreationDate_Now("tester", "KgifItemSetTest");
		ItemSets.createItemWithStringContent(itemSet, A, "Alpha", cd);
		ItemSets.createItemWithStringContent(itemSet, KNOWS, "knows", cd);
		// The statement points at B, which is never made an item in this set.
		itemSet.createAndAddStatement(Base.toId("s1"), A, KNOWS, B, cd);
		final StringWriter w = new StringWriter();
		new KgifItemSetWrite().writeKGIF(itemSet, w, "KgifItemSetTest");

		final List<String> problems = new ArrayList<String>();
		try {
			KgifItemset.readKgif(new InputStreamSource("items.kgif.xml", new ByteArrayInputStream(w.toString().getBytes(
					StandardCharsets.UTF_8))), ItemSetXy.createWithoutInference(new SimpleEventBus()), msg -> {
						if (msg.startsWith("Parse problem")) {
							problems.add(msg);
						}
					});
			// readKgif must throw, not only report.
			fail("the caller must learn that reading failed");
		} catch (KgifReadWriteException e) {
			// reported and passed on
		}
		// Exactly one problem is reported before the throw, and it names the missing item beta.
		assertEquals(1, problems.size());
		assertTrue(problems.get(0), problems.get(0).contains("beta"));
	}

}
