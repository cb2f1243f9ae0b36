/*
 * Runs item wiki text through the program's full parse with side effects on a booted MyBase, and
 * checks both the HTML and the link relations written to the item set. Before each test a wiki
 * text index is registered on the base's index manager with a "wikiText" search bucket, and items
 * are made by name through the inherited helper. Parsing again after the source changed must drop
 * the relations of links no longer present. The built-in syntax pages are listed from the
 * classpath, added and parsed as well.
 */
package de.dalsano.kfacet.impl.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.kfacet.impl.wiki.builtin.BuiltInPages;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.BootedMyBase;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.xydra.base.Base;
import org.xydra.base.XId;

/**
 * Wiki text of items parsed the way the program does it (a MyBase booted like StateManager does,
 * with its wiki text index), and the built-in pages.
 */
public class WikiFacetTest extends BootedMyBase {

	/**
	 * Maps an item to a plain anchor "#" plus its id, so expected hrefs can be built from the ids;
	 * disambiguation throws, so any ambiguous name fails the test.
	 */
	private static final IEntity2Href HREF = new IEntity2Href() {

		@Override
		public String getViewItemUrl(final XId itemId) {
			return "#" + itemId;
		}

		@Override
		public String getDisambiguateItemsUrl(final String itemName) {
			throw new RuntimeException("Disambiguate '" + itemName + "'");
		}
	};

	@Before
	public void addWikiTextIndex() {
		// as StateManager.step_000_CreateAndSetMyBase
		new WikiTextIndex(this.myBase.indexManager(), this.myBase.searchEngine().getOrCreateBucket("wikiText"));
	}

	/** as DWZ.getWikiHtml: manual links, autolinks and HTML in one pass */
	private String parse(final IItem item) {
		// The source is read from the item itself, so setWikiSource must run before each parse.
		return WikiFacet.parseToHtmlWithSideEffects(this.myBase, HREF, item, WikiItem.getWikiSource(item), true, true,
		        true);
	}

	@Test
	public void wikiLinksBecomeRelationsAndGoWhenRemovedFromSource() {
		XId germany = item("Germany");
		XId potsdam = item("Potsdam");
		XId gate = item("Brandenburg-Gate");
		IItem berlin = this.myBase.itemSet().getItemById(item("Berlin"));
		// The text holds a manual link, a plain item name, a labelled link to a name with no item
		// yet, and a lower-case multi-word name written with a blank where the item name has a
		// dash.
		WikiFacet.setWikiSource(berlin,
		        "Capital of [Germany], close to Potsdam.\n* see [the river | Spree] and the brandenburg gate");
		IItemSet itemSet = this.myBase.itemSet();

		String html = parse(berlin);
		// Both the visible HTML and the relation are checked, since the HTML alone would not show
		// whether the side effect ran.
		assertTrue(html, html.contains("href='#" + germany + "'>Germany</a>"));
		assertTrue(html, html.contains("<li data-listLevel=\"1\">see "));
		assertTrue(ItemSets.hasRelated(itemSet, berlin.getId(), CDS.INSTANCE.hasManualLinkTarget, germany));
		// a link to an unknown name creates the item
		XId spree = MyBases.getItemIdByName(this.myBase, "Spree");
		assertNotNull(spree);
		// the sink shows the target name, not the label
		assertTrue(html, html.contains("href='#" + spree + "'>Spree</a>"));
		assertTrue(ItemSets.hasRelated(itemSet, berlin.getId(), CDS.INSTANCE.hasManualLinkTarget, spree));
		// the name of an existing item is an autolink
		assertTrue(html, html.contains("href='#" + potsdam + "'>Potsdam</a>"));
		assertTrue(ItemSets.hasRelated(itemSet, berlin.getId(), CDS.INSTANCE.hasAutoLinkTarget, potsdam));
		// a name of several words links, its separators aside
		assertTrue(ItemSets.hasRelated(itemSet, berlin.getId(), CDS.INSTANCE.hasAutoLinkTarget, gate));
		// A name already linked manually gets no autolink relation.
		assertFalse(ItemSets.hasRelated(itemSet, berlin.getId(), CDS.INSTANCE.hasAutoLinkTarget, germany));

		// edited source: the dropped links lose their relations, the kept one stays once
		WikiFacet.setWikiSource(berlin, "Capital, see [Spree].");
		parse(berlin);
		assertFalse(ItemSets.hasRelated(itemSet, berlin.getId(), CDS.INSTANCE.hasManualLinkTarget, germany));
		assertFalse(ItemSets.hasRelated(itemSet, berlin.getId(), CDS.INSTANCE.hasAutoLinkTarget, potsdam));
		// Exactly one statement: parsing again must not add a duplicate for a link that stayed.
		assertEquals(1, itemSet.getStatementsFor(berlin.getId(), CDS.INSTANCE.hasManualLinkTarget, spree).size());
	}

	@Test
	public void upperCaseNameLinksOnlyInItsOwnCaseWhateverWordFollows() {
		XId nasa = item("NASA");
		item("NASA Space Agency");
		IItem page = this.myBase.itemSet().getItemById(item("Page"));
		WikiFacet.setWikiSource(page, "the nasa space program");
		parse(page);
		assertFalse(ItemSets.hasRelated(this.myBase.itemSet(), page.getId(), CDS.INSTANCE.hasAutoLinkTarget, nasa));
		WikiFacet.setWikiSource(page, "the NASA space program");
		parse(page);
		assertTrue(ItemSets.hasRelated(this.myBase.itemSet(), page.getId(), CDS.INSTANCE.hasAutoLinkTarget, nasa));
	}

	@Test
	public void builtInPagesAreFoundAndLoaded() throws Exception {
		Set<String> resources = BuiltInPages.listResources();
		// Resources are listed as slash-separated classpath paths.
		assertTrue(resources.toString(), resources.contains("de/dalsano/kfacet/impl/wiki/builtin/dwzwikisyntax.txt"));
		IItemSet itemSet = this.myBase.itemSet();
		BuiltInPages.addToItemSet(itemSet);
		// The page id is the lower-case resource base name, while its content keeps the mixed-case
		// page name.
		IItem page = itemSet.getItemById(Base.toId("dwzwikisyntax"));
		assertEquals("DwzWikiSyntax", page.getContent().getContentAsString());
		assertTrue(WikiItem.getWikiSource(page).startsWith("!!! Wiki syntax\n"));
		String html = parse(page);
		assertTrue(html, html.startsWith("<h2> Wiki syntax</h2>"));
	}

}
