/*
 * Renders wiki links as HTML: an anchor wrapped in a span whose CSS classes and data attributes
 * describe the target item. The name-or-ID entry point resolves the target against the base and
 * then takes one of four paths: it delegates to the item-based overload, builds an external link,
 * builds a conflict link, or returns a placeholder. The item-based overload picks classes from the
 * item's wiki source and its count of related items, then hands off to the ID-aware toHtml. That
 * method adds the item marker and ID, then calls the plain toHtml that writes the markup.
 */
package de.dalsano.kfacet.impl.wiki;

import com.valtevex.common.server.util.UrlUtils;
import com.google.common.base.Joiner;
import com.google.common.collect.Sets;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.content.UriFormatter;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.mybase.model.names.IdManager;
import de.dalsano.texthtml.text.JspWikiSyntax;
import de.dalsano.texthtml.text.TextTool;
import de.dalsano.tokenpipe.user.pipe.link.LinkType;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xydra.base.XId;
import org.xydra.core.serialize.xml.XmlEncoder;
import org.xydra.index.iterator.Iterators;
import org.xydra.index.query.ITriple;
import org.xydra.index.query.Pair;
import org.xydra.index.query.TripleProjection;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * HTML for links and item name decorations
 * 
 */
public class WikiRender {

	private static final Logger log = LoggerFactory.getLogger(WikiRender.class);

	/**
	 * @param linkText
	 *            (null if you want the displaystring)
	 * @param linkCause the reason for the link to be displayed
	 * @return HTML for the given link
	 */
	public static StringBuilder createLinkAsHtml(IItemSet itemSet, IInfModel infModel, IItem item, String linkText,
			ILinkListener.LinkCause linkCause, boolean escapeLinkText, IEntity2Href iEntity2Href, String... cssClasses) {
		assert item != null;
		Set<String> cssClass = Sets.newHashSet(cssClasses);
		Map<String, String> dataAtts = new HashMap<String, String>();

		String linkStatus = getLinkStatus(item);

		cssClass.add(linkStatus);
		linkText = linkText == null ? item.getDisplayString() : linkText;

		if (linkText != null && JspWikiSyntax.isIri(linkText)) {
			// render IRIs specially
			cssClass.add("iri");
			linkText = UriFormatter.toShortAndRelevantString(linkText, ItemSets.getNamespaces(itemSet), false);
		} else {

			if (linkText == null) {
				linkText = IdManager.toLabel(item.getId());
			}
			linkText = TextTool.toLimitedString(linkText, 140);

			// style the link
			cssClass.add("intern");

			// is this a known page?
			String wikiSource = WikiItem.getWikiSource(item);
			if (wikiSource != null) {
				cssClass.add("exists");
				int len = wikiSource.length();
				// The stored length lets markup consumers read the page size as
				// data-wikisourcelen; pages longer than WikiConfig.LONG_PAGE also get "longpage".
				dataAtts.put("wikisourcelen", "" + len);
				if (len > WikiConfig.LONG_PAGE)
					cssClass.add("longpage");
			} else {
				cssClass.add("new");
			}

			// The count is capped at 10 distinct related items, so scanning stays short for
			// heavily linked items.
			int boundRelCount = getBoundRelatedCount(infModel, item.getId(), 10);
			if (boundRelCount == 0) {
				cssClass.add("orphan");
			} else if (boundRelCount == 1) {
				cssClass.add("leaf");
			} else if (boundRelCount <= 15 && boundRelCount != -1) {
				cssClass.add("twotoninerels");
			} else {
				cssClass.add("manyrels");
			}

		}
		String targetUrl = iEntity2Href.getViewItemUrl(item.getId());
		return toHtml(item.getId(), cssClass, dataAtts, linkText, escapeLinkText, targetUrl);
	}

	/**
	 * @param createItems
	 *            whether a missing name item may be created
	 * @param generateHtml
	 *            if false, only a placeholder is returned
	 * @param changeData
	 *            if not null, may alter
	 * @return HTML for the given link
	 */
	public static StringBuilder createLinkAsHtml(IMyBase myBase, String linkTargetName, XId linkTargetId,
			String linkText, ILinkListener.LinkCause linkCause, LinkType linkType, boolean createItems,
			boolean generateHtml, String creationSource, IEntity2Href hrefGenerator,
			/* if not null, may alter */IChangeData changeData) {
		// one of (id, name) must be given
		assert linkTargetName != null || linkTargetId != null;
		assert linkText != null;
		assert linkType != null;
		assert linkCause != null;
		try {

			if (linkTargetId != null) {
				// we know the ID, the item must exist

				{
					IItem item = myBase.itemSet().getItemById(linkTargetId);
					assert item != null;
					if (!generateHtml) {
						// placeholder only, no HTML wanted
						return new StringBuilder("DUMMY_LINK_(" + item.getId() + ")");
					}
					// Link text is always escaped on this path, and no extra CSS classes are
					// passed.
					return createLinkAsHtml(myBase.itemSet(), myBase.infModel(), item, linkText, linkCause, true,
							hrefGenerator);
				}
			} else {
				assert linkTargetId == null;
				assert linkType != LinkType.AutoWikiLink;
				// we know a name, get the corresponding [item IDs]
				Set<XId> itemIds = MyBases.getItemIdsByName(myBase, linkTargetName);
				IItem singleItem = null;
				if (itemIds.isEmpty()) {
					// no item exists, try to create one

					if (!createItems) {
						// don't create anything, just link to the external target
						assert linkType == LinkType.FullEmail || linkType == LinkType.FullUrl
								|| linkType == LinkType.PartialUrlWithoutScheme;

						Set<String> cssClass = Sets.newHashSet();
						Map<String, String> dataAtts = new HashMap<>();

						cssClass.add("unknown");
						cssClass.add("iri");
						String targetName = UriFormatter.toShortAndRelevantString(linkTargetName,
								ItemSets.getNamespaces(myBase.itemSet()), false);
						// The raw name is the href, while the visible text is its shortened form;
						// "_blank" opens it in a new frame.
						return toHtml(cssClass, dataAtts, targetName, true, linkTargetName, null, "_blank");
					}

					assert changeData != null;
					assert linkType == LinkType.CamelCaseWikiLink || linkType == LinkType.ForcedBracedWikiLink;
					// Creating the item records the change in changeData, so both asserts above
					// must hold when items may be created.
					singleItem = MyBases.createNameItem(myBase, linkTargetName, changeData);

				} else if (itemIds.size() == 1) {
					// exactly one item exists
					XId singleItemId = itemIds.iterator().next();
					singleItem = myBase.itemSet().getItemById(singleItemId);
				}

				if (singleItem != null) {

					if (!generateHtml) {
						// placeholder only, no HTML wanted
						return new StringBuilder("DUMMY_LINK_(" + singleItem.getId() + ")");
					}

					return createLinkAsHtml(myBase.itemSet(), myBase.infModel(), singleItem, linkText, linkCause, true,
							hrefGenerator);

				} else {
					assert itemIds.size() > 1;
					// >1 items for that name exist: give a link to tell the
					// user about the conflict

					Set<String> cssClass = new HashSet<String>();
					cssClass.add("item");
					cssClass.add("intern");
					cssClass.add("exists");
					Map<String, String> dataAtts = new HashMap<String, String>();
					// The name is sent as a query parameter, for example "/items/byName" plus the
					// query string for name=Foo, so the user can pick among the conflicting items.
					String href = "/items/byName" + UrlUtils.toQueryString(Pair.create("name", linkTargetName));

					// The title states the conflict size, for example "3 IDs ...".
					return toHtml(cssClass, dataAtts, linkText, true, href, itemIds.size() + " IDs ...", null);
				}
			}
		} catch (Exception | Error e) {
			log.warn("Problem", e);
			return new StringBuilder((linkText == null ? null : XmlEncoder.encode(linkText)) + "[" + linkTargetId + "]");
		}
	}

	/**
	 * The given cause string becomes the only caller-supplied CSS class; the ID overload then adds
	 * "item" plus the ID data and title.
	 */
	public static StringBuilder createNakedLinkAsHtml(XId itemId, String linkText, String linkCause, IEntity2Href iEntity2Href) {
		Set<String> cssClass = new HashSet<String>();
		cssClass.add(linkCause);
		Map<String, String> dataAtts = new HashMap<String, String>();
		String href = iEntity2Href.getViewItemUrl(itemId);
		return toHtml(itemId, cssClass, dataAtts, linkText, true, href);
	}

	/**
	 * Projects the objects of the subject's hasRelated triples, drops duplicates and counts at
	 * most max of them. If the model changes during iteration, it returns -1, which callers must
	 * treat as unknown.
	 */
	public static int getBoundRelatedCount(IInfModel infModel, XId subjectId, int max) {
		Iterator<ITriple<XId,XId,XId>> res = infModel.getTriples(subjectId, CDS.INSTANCE.hasRelated, null);
		try {
			return Iterators.count(Iterators.distinct(TripleProjection.o(res)), max);
		} catch (ConcurrentModificationException e) {
			return -1;
		}
	}

	/**
	 * A null item yields "unknown"; otherwise "exists" or "new", depending on whether the item has
	 * wiki text.
	 */
	public static String getLinkStatus(IItem item) {
		if (item == null) {
			return "unknown";
		}
		assert item != null;
		boolean hasWikiText = WikiItem.hasWikiText(item);
		return hasWikiText ? "exists" : "new";
	}

	/**
	 * non id link
	 */
	public static StringBuilder toHtml(Set<String> cssClass, Map<String, String> dataAtts, String linkText, boolean escapeLinkText, String href, String title,
			String targetFrame) {
		// Class order follows the set's iteration order, which a HashSet does not fix.
		String cssClassString = Joiner.on(" ").join(cssClass);
		StringBuilder b = new StringBuilder();
		b.append("<span class='").append(XmlEncoder.encode(cssClassString)).append("'");
		if (title != null) {
			b.append(" title='").append(XmlEncoder.encode(title)).append("'");
		}
		for (Map.Entry<String, String> e : dataAtts.entrySet()) {
			// Keys and values are XML-encoded, so each entry becomes a well-formed data-
			// attribute.
			b.append(" data-").append(XmlEncoder.encode(e.getKey())).append("='")
					.append(e.getValue() == null ? null : XmlEncoder.encode(e.getValue())).append("'");
		}
		b.append(">");
		b.append("<a");
		b.append(" href='").append(href == null ? null : XmlEncoder.encode(href)).append("'");
		if (targetFrame != null) {
			b.append(" target='").append(XmlEncoder.encode(targetFrame)).append("'");
		}
		b.append(">");
		// Unescaped text is inserted as markup, so callers passing false must supply HTML-ready
		// text.
		b.append(escapeLinkText ? XmlEncoder.encode(linkText) : linkText);
		b.append("</a>");
		b.append("</span>");
		return b;
	}

	/**
	 * Mutates the passed set and map, adding "item" and an "id" data entry, so callers should pass
	 * fresh collections. For ID x, the output carries data-id='x' and title='ID x'.
	 */
	public static StringBuilder toHtml(XId itemId, Set<String> cssClass, Map<String, String> dataAtts, String linkText,
			boolean escapeLinkText, String href) {
		cssClass.add("item");
		dataAtts.put("id", itemId.toString());
		return toHtml(cssClass, dataAtts, linkText, escapeLinkText, href, "ID " + itemId.toString(), null);
	}

}
