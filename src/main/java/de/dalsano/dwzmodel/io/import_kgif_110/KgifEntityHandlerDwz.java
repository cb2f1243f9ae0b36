/*
 * Extends the generic KGIF item handler so that each node's content is stored as wiki text, and
 * nodes whose content parse type is jspwiki or jspwiki+dwz are remembered for a later parse step.
 * Metadata attributes named in ATTRIBUTES_SPECIAL are not passed to the base handler, except
 * style-prop-css, which becomes the context-graph CSS style attribute. The remembered set grows
 * over the whole read and is read out through getItemsToBeParsed.
 */
package de.dalsano.dwzmodel.io.import_kgif_110;

import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Attribute;
import com.valtevex.kgif.v1_1_0.gen.Content;
import com.google.common.collect.Sets;

import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.dwzmodel.api.VocabularyContextGraph;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.kfacet.impl.wiki.VocabularyFacetWiki;
import de.dalsano.kgif.impl.itemset.KgifEntityHandler;
import de.dalsano.mybase.model.api.VocabularyMyBase;

import java.util.HashSet;
import java.util.Set;

import org.xydra.base.value.XV;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Stores all nodes whose {@link VocabularyFacetWiki#ATTRIBUTE_WIKITEXT} should
 * be parsed and filled into the model later (in a separate step)
 */
public class KgifEntityHandlerDwz extends KgifEntityHandler implements IEntityHandler {

	private static final Logger log = LoggerFactory.getLogger(KgifEntityHandlerDwz.class);

	private final Set<IItem> itemsToBeParsed = new HashSet<IItem>();

	public KgifEntityHandlerDwz(IItemSet itemSet) {
		super(itemSet);
	}

	/**
	 * Names are compared as plain strings against the attribute name; style-prop-css is listed
	 * here too but is caught by the earlier branch in onNodeMetadataAttribute.
	 */
	private static final Set<String> ATTRIBUTES_SPECIAL = Sets.newHashSet(

	VocabularyCModel.ATTRIBUTE_TYPE.toString(), VocabularyMyBase.ATTRIBUTE_CAMELCASED.toString(),
			VocabularyCModel.ATTRIBUTE_LAST_MODIFIED.toString(), VocabularyCModel.ATTRIBUTE_CREATION_SOURCE.toString(),
			VocabularyCModel.ATTRIBUTE_CREATION_DATE.toString(), VocabularyCModel.ATTRIBUTE_CREATED_BY.toString(),
			VocabularyFacetWiki.ATTRIBUTE_WIKITEXT.toString(), "style-prop-css");

	private static final String PARSETYPE_JSPWIKI = "jspwiki";

	private static final String PARSETYPE_JSPWIKI_DWZ = "jspwiki+dwz";

	@Override
	protected void onNodeMetadataAttribute(IItem item, Attribute att) {
		if (att.getName().equals("style-prop-css")) {
			// import _as_ context graph vocabulary
			item.setAttribute(VocabularyContextGraph.ATTRIBUTE_STYLE_CSS, XV.toValue(att.getContent()));
		} else {
			if (!ATTRIBUTES_SPECIAL.contains(att.getName())) {
				super.onNodeMetadataAttribute(item, att);
			}
		}
	}

	@Override
	protected void onNodeContent(IItem item, Content content) {
		// Content is stored as wiki text for every parse type; only the two wiki parse types add
		// the item to the parse set.
		String contentString = content.getContent();
		item.setAttribute(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, XV.toValue(contentString));
		// only wiki parse types are remembered for later parsing
		String parseType = content.getParseType();
		// The match is exact and case-sensitive, so only the strings jspwiki and jspwiki+dwz
		// qualify.
		if (parseType.equals(PARSETYPE_JSPWIKI) || parseType.equals(PARSETYPE_JSPWIKI_DWZ)) {
			// As a HashSet, an item that receives several wiki content entries is kept at most
			// once.
			itemsToBeParsed.add(item);
		}
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<IItem> getItemsToBeParsed() {
		return itemsToBeParsed;
	}

}
