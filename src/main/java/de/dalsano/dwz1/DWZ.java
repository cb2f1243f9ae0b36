/*
 * Static helpers that turn the knowledge base reached through DwzModel into HTML for the web GUI:
 * wiki pages, an item's related-items table, per-relation and per-property usage tables with
 * inline edit forms, and SPARQL result tables. Each builder reads the item set via getMyBase and
 * renders links through toLink and Router URLs. Builders return either a markup string or a widget
 * tree for the caller to render. A lazily created singleton and small accessors for files, formats
 * and link targets complete the class.
 */
package de.dalsano.dwz1;

import com.valtevex.common.server.util.ExceptionUtils;
import com.valtevex.kgif.io.FileFormat;

import de.dalsano.dwz1.webgui.ItemWidget;
import de.dalsano.dwz1.webgui.PartialEditLinks;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.state.FileManager;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.htmlwidgets.elements.Link;
import de.dalsano.htmlwidgets.elements.Span;
import de.dalsano.htmlwidgets.elements.form.Form;
import de.dalsano.htmlwidgets.elements.form.HiddenInput;
import de.dalsano.htmlwidgets.elements.form.Input;
import de.dalsano.htmlwidgets.elements.form.SubmitInput;
import de.dalsano.htmlwidgets.elements.form.TextInput;
import de.dalsano.htmlwidgets.elements.list.OrderedList;
import de.dalsano.htmlwidgets.elements.table.Table;
import de.dalsano.htmlwidgets.elements.table.TableCell;
import de.dalsano.htmlwidgets.elements.table.TableRow;
import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlNode;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.kfacet.impl.wiki.WikiConfig;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.api.SesameWrapper;
import de.dalsano.mybase.model.api.render.RelatedItems;
import de.dalsano.mybase.model.api.render.RelatedItemsTreeRoot;
import de.dalsano.mybase.model.api.render.RenderRel;
import de.dalsano.mybase.model.api.render.RenderTarget;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.openrdf.query.Binding;
import org.openrdf.query.BindingSet;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.RepositoryException;
import org.xydra.base.XId;
import org.xydra.index.IEntrySet;
import org.xydra.index.impl.SerializableMapSetIndex;
import org.xydra.index.impl.SmallEntrySetFactory;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class DWZ extends DwzModel {

	private static final Logger log = LoggerFactory.getLogger(DWZ.class);

	/**
	 * Besides HTML there are three outcomes. A null id or an unknown item gives an empty string.
	 * An item with no wiki source whose display string is in the built-in pages list gives a
	 * loading placeholder. An item with no source that is not built in gives null. Otherwise the
	 * source is parsed with the entity-to-href mapping, and the same source is passed again so
	 * partial edit links can be placed into the rendered HTML.
	 */
	public static String getWikiHtml(XId itemId) throws IOException {
		if (itemId == null) {
			return "";
		}
		IItem item = getMyBase().itemSet().getItemById(itemId);
		if (item == null) {
			log.warn("request for wikiHtml for a null-item with id '" + itemId + "'");
			return "";
		} else {
			assert item != null;
			String wikiSource = WikiItem.getWikiSource(item);
			if (wikiSource == null)
				if (WikiConfig.builtInPagesList.contains(item.getDisplayString())) {
					return "Loading wiki content...";
				} else
					return null;
			else {
				getWikiFacet();
				boolean createManualLinks = true;
				boolean createAutoLinks = true;
				String html = WikiFacet.parseToHtmlWithSideEffects(getMyBase(), getEntity2Href(), item, wikiSource,
						true, true, true);
				html = PartialEditLinks.addPartialEditLinks(itemId, wikiSource, html);
				return html;
			}
		}
	}

	public static FileManager files() {
		return ModuleManager.get().getFiles();
	}

	public static String getRelatedItemsHtml(IItem item, XId relationId) {
		// Caps keep the table bounded: relations past the 50th are dropped, and within a relation,
		// targets past the 100th are replaced by links to a full query.
		final int maxRels = 50;
		final int maxTargetsPerRel = 100;

		// Related items are gathered for the item and reshaped into one render entry per relation,
		// each flagged as inverse or not and holding its targets.
		RelatedItems relatedItems = MyBases.getRelatedItems(getMyBase(), item, null);
		RelatedItemsTreeRoot rri = relatedItems.toRenderRelatedItems(getMyBase(), relationId);

		StringBuilder b = new StringBuilder();
		ILinkListener.LinkCause linkCause = ILinkListener.LinkCause.app;

		Table<TableCell> table = new Table<TableCell>();
		table.cssClasses("table");

		int relCount = 0;
		for (RenderRel renderRel : rri.getRels()) {
			// The counter is raised before the test, so relations 1 to 50 get rows and the loop
			// ends on the 51st.
			relCount++;
			if (relCount > maxRels) {
				break;
			}
			TableRow row = table.row();
			// The row class marks direction: inverse relations render as backward, all others as
			// forward.
			row.cssClasses(renderRel.isInverse() ? "backward" : "forward");

			TableCell relCell = row.dataCell(DwzModel.toLink(renderRel.id, linkCause.name(), "rel",
					renderRel.infd ? "inf" : "stated").toString());

			TableCell cell = row.dataCell();
			cell.cssClasses("targets");

			OrderedList ol = new OrderedList(cell).cssClasses("targets");

			int targetCount = 0;
			for (RenderTarget rt : renderRel.targets) {
				targetCount++;
				if (targetCount <= maxTargetsPerRel) {
					// Only stated targets get a remove link that deletes that single
					// subject-relation-target triple; inferred targets show just their link.
					ol.li_HTML(toLink(rt.id, linkCause.name(), (rt.infd ? "inf" : "stated"))
							+ (rt.infd ? ""
									: ("<a class='remove' "
											+ "title='Delete this link' href='"
											+ Router.get()
													.url_item_relation_delete(item.getId(), renderRel.id,
															rt.id) + "'>"
											+ "<span class='glyphicon glyphicon-remove'></span>" + "</a>")))
							.cssClasses("target");
				} else {
					// show more link
					String sId = item.getId().toString();
					String pId = renderRel.id.toString();
					// On the 101st target the query link is built with the item as subject and the
					// relation as predicate; for inverse relations the item moves to the object
					// slot. With 130 targets, the relation cell gains "(130)" linking there, the
					// list ends with "Show all 130", and the loop stops.
					String queryHref = Router.get().url_query_spo(sId, pId, null);
					if (renderRel.isInverse()) {
						queryHref = Router.get().url_query_spo(null, pId, sId);
					}
					String queryLabel = "(" + renderRel.targets.size() + ")";
					HtmlNode htmlNode = new HtmlNode(relCell.getValue() + " <a href='" + queryHref + "'>" + queryLabel
							+ "</a>");
					// The cell is cleared before the new node is attached, because that node
					// already contains the old link text followed by the count link.
					relCell.setValue(""); // reset value
					relCell.html(htmlNode);
					ol.li_HTML("... and more. <a href='" + queryHref + "'>Show all " + renderRel.targets.size()
							+ "</a>").cssClasses("target");
					// we stop adding more targets to this rel
					break;
				}
			}

			// Each relation gets a POST form for adding a target. The hidden oId starts empty and
			// carries the autocomplete-item-id class, and the inverse field sends whether this
			// relation is shown inverted.
			Form form = new Form(cell, Form.METHOD.POST, Router.get().url_item_relation(item.getId(), renderRel.id));
			form.inputHidden("oId", "").cssClasses("autocomplete-item-id");
			form.inputHidden("inverse", "" + renderRel.isInverse());
			((Input) form
					.inputText("New target...", "oName", null).cssClasses("typeahead")
					.addAttribute("style", "max-width: 110px;").addAttribute("required", "required"))
							.cssClasses("autocomplete-item-name-submit");
			form.inputSubmit("!");
			// The cell's value is set to the rendered list followed by the form, as one HTML
			// string.
			cell.setValue(ol.toHtml("    ") + form.toHtml("    "));
		}

		b.append(table.toHtml("  "));

		return b.toString();
	}

	/**
	 * An empty table is returned when no item has the id; getRelationUsage below does the same.
	 */
	public static Table<ItemWidget> getPropertyUsage(XId itemId, int limit) {
		IItem item = getMyBase().itemSet().getItemById(itemId);
		if (item == null) {
			return new Table<ItemWidget>();
		}
		return getPropertyUsage(item, limit);
	}

	public static Table<ItemWidget> getRelationUsage(XId itemId, int limit) {
		IItem item = getMyBase().itemSet().getItemById(itemId);
		if (item == null) {
			return new Table<ItemWidget>();
		}
		return getRelationUsage(item, limit);
	}

	public static Form getAdd_XPX_Table(XId relationItemId) {
		// Builds a stand-alone POST form for adding a new source-target pair to the relation. It
		// has one row: source hidden id and name, an arrow cell, then target hidden id, name and
		// the submit button. Hidden ids start empty, and both name fields are required.
		Form form = new Form(null, Form.METHOD.POST, Router.get().url_relation(relationItemId));

		Table<ItemWidget> formTable = new Table<ItemWidget>();
		formTable.cssClasses("table", "spo-table");
		TableRow row;
		TableCell cell;

		row = formTable.row();
		cell = row.dataCell();
		HiddenInput hiddenInput = new HiddenInput(cell, "sId", "");

		hiddenInput.addAttribute("class", "autocomplete-item-id");
		hiddenInput.addAttribute("id", "relation-xpx-adder-s-id");
		cell.children.add(hiddenInput);

		TextInput textInput = new TextInput(cell, "New source...", "sName", "");
		textInput.cssClasses("autocomplete-item-name", "typeahead");
		textInput.addAttribute("id", "relation-xpx-adder-s-name");
		textInput.addAttribute("style", "max-width: 110px;");
		textInput.addAttribute("required", "required");
		cell.children.add(textInput);

		cell = row.dataCell("<span class='glyphicon glyphicon-arrow-right'></span>");
		cell = row.dataCell();
		HiddenInput targetHiddenInput = new HiddenInput(cell, "oId", "");

		targetHiddenInput.addAttribute("class", "autocomplete-item-id");
		targetHiddenInput.addAttribute("id", "relation-xpx-adder-s-id");
		cell.children.add(targetHiddenInput);

		TextInput targetTextInput = new TextInput(cell, "New target...", "oName", "");
		targetTextInput.cssClasses("autocomplete-item-name", "typeahead");
		targetTextInput.addAttribute("id", "relation-xpx-adder-o-name");
		targetTextInput.addAttribute("style", "max-width: 110px;");
		targetTextInput.addAttribute("required", "required");
		cell.children.add(targetTextInput);

		SubmitInput submit = new SubmitInput(cell, "!");
		cell.children.add(submit);

		form.children.add(formTable);
		return form;
	}

	/**
	 * @param relationItem
	 * @return a table listing each subject with its targets for the given relation
	 */
	public static Table<ItemWidget> getRelationUsage(IItem relationItem, int limit) {
		final String linkCause = "query";

		Table<ItemWidget> table = new Table<ItemWidget>();
		table.cssClasses("table", "spo-table");

		// collect
		SerializableMapSetIndex<XId, XId> soMap = new SerializableMapSetIndex<XId, XId>(new SmallEntrySetFactory());
		IItemSet itemSet = getMyBase().itemSet();
		// Every statement that uses this relation as predicate is indexed from subject to a set of
		// objects, so a subject with several objects becomes one row listing them all.
		Set<IStatement> relations = itemSet.getStatementsFor(null, relationItem.getId(), null);
		for (IStatement stmt : relations) {
			soMap.index(stmt.getTriple().s(), stmt.getTriple().o());
		}

		// sort by item content
		List<XId> sList = ItemSets.sortByItemContent(itemSet, soMap.keyIterator());

		int count = 0;
		// Subjects come in item-content order. A negative limit disables the cap. Otherwise the
		// check runs before each row and count rises only after a row is added, so the loop stops
		// once more than limit rows exist; limit 0 still yields one row.
		for (XId s : sList) {
			if (limit > -1) {
				if (count > limit) {
					break;
				}
			}

			TableRow row = table.row();

			row.dataCell(toLink(s, "query").toString());

			{
				// TODO Links for fwd/bwd relation usage.
				TableCell cell = row.dataCell("<span class='glyphicon glyphicon-arrow-right'></span>");
			}

			IEntrySet<XId> oSet = soMap.lookup(s);
			// The list is built without a parent cell and added as a string in the third column,
			// with each object rendered as a value link.
			OrderedList ul = new OrderedList((TableCell) null);
			ul.cssClasses("targets");
			for (XId o : oSet) {
				String html = DwzModel.toLink_Value(o, "query").toString();
				ul.li_HTML(html).cssClasses("target");
			}
			row.dataCell(ul.toString());

			count++;
		}

		return table;
	}

	/**
	 * @param item
	 * @return a table listing each source with an edit form for its value of the
	 *         given property
	 */
	public static Table<ItemWidget> getPropertyUsage(IItem item, int limit) {
		final String linkCause = "query";

		Table<ItemWidget> table = new Table<ItemWidget>();
		table.cssClasses("table", "spo-table");

		// collect
		SerializableMapSetIndex<XId, IProperty> soMap = new SerializableMapSetIndex<XId, IProperty>(
				new SmallEntrySetFactory());
		IItemSet itemSet = getMyBase().itemSet();
		// Every property whose key is this item is collected, from any source, and indexed by
		// source id; the assertion requires each one to have a content value.
		Set<IProperty> props = itemSet.getPropertiesFor(null, item.getId());
		for (IProperty prop : props) {
			assert prop.getWritableContent().getContentValue() != null;
			soMap.index(prop.getSourceEntityId(), prop);
		}

		// sort by item content
		List<XId> sList = ItemSets.sortByItemContent(itemSet, soMap.keyIterator());

		int count = 0;
		for (XId s : sList) {
			// Same limit rule as in getRelationUsage.
			if (limit > -1) {
				if (count > limit) {
					break;
				}
			}

			TableRow row = table.row();

			row.dataCell(toLink(s, "query").toString());

			{
				// TODO Links for fwd/bwd relation usage.
				TableCell cell = row.dataCell("<span class='glyphicon glyphicon-arrow-right'></span>");
			}

			IEntrySet<IProperty> oSet = soMap.lookup(s);
			// One property per source is expected, checked only with assertions on; only the first
			// one is rendered.
			assert oSet.size() == 1;
			IProperty prop = oSet.iterator().next();
			// Each row's form posts the edited value as oValue to the property URL for that source
			// and key, prefilled with the current value. The remove link targets the property by
			// its own id.
			Form form = new Form(null, Form.METHOD.POST, Router.get()
					.url_item_property(s, prop.getPropertyKey()));
			String propertyValueStr = prop.getPropertyValue().toString();
			form.inputText("", "oValue", propertyValueStr).addAttribute("required", "required");

			Link link = new Link(null, "", Router.get().url_entity_delete(prop.getId()),
					new Attribute("title", "Delete this property")).cssClasses("remove");
			Span span = new Span(link);
			span.cssClasses("glyphicon glyphicon-remove");
			link.html(span);
			form.html(link);

			form.inputSubmit("!");
			String html = form.toHtml("  ");
			row.dataCell(html);

			count++;
		}

		return table;
	}

	public static String sparqlQuery(String query) {

		Table<ItemWidget> resultTable = new Table<ItemWidget>();
		resultTable.cssClasses("table");

		// getMyBase must be a MyBaseImpl, since the Sesame wrapper is reached through that cast. A
		// malformed query returns an HTML rendering of the exception with its stack trace, while
		// repository and evaluation failures are rethrown unchecked.
		SesameWrapper wrapper = ((MyBaseImpl) getMyBase()).getSesameWrapper();
		try {
			TupleQueryResult result = wrapper.query(query);
			boolean first = true;
			try {
				while (result.hasNext()) {
					BindingSet bindingSet = result.next();
					Iterator<Binding> it = bindingSet.iterator();
					// A TreeMap orders each result's bindings by variable name, so columns appear
					// alphabetically: variables z and a render as a, then z.
					TreeMap<String, String> res = new TreeMap<String, String>();
					while (it.hasNext()) {
						Binding binding = it.next();
						String name = binding.getName();
						String uriStr = binding.getValue().stringValue();
						res.put(name, uriStr);
					}

					// header row from the binding names of the first result
					if (first) {
						// The header comes only from the first result's binding names, so a query
						// with no results yields an empty table with no header.
						TableRow row = resultTable.row();
						for (String name : res.keySet()) {
							TableCell cell = row.headerCell();
							cell.setValue(escapeHtml(name));
						}
						first = false;
					}
					{
						TableRow row = resultTable.row();
						for (Map.Entry<String, String> e : res.entrySet()) {
							TableCell cell = row.dataCell();
							String value = e.getValue();
							// Values recognised as item ids become app links; every other value is
							// escaped, as the header names are.
							if (SesameWrapper.isXid(value)) {
								XId id = SesameWrapper.toXId(value);
								ILinkListener.LinkCause linkCause = ILinkListener.LinkCause.app;
								StringBuilder s = toLink(id, linkCause);
								cell.setValue(s.toString());
							} else {
								cell.setValue(escapeHtml(value));
							}
						}
					}

				}
			} finally {
				// Closing in finally releases the result even when rendering throws.
				result.close();
			}
		} catch (RepositoryException e) {
			throw new RuntimeException("Error", e);
		} catch (MalformedQueryException e) {
			StringBuffer buf = new StringBuffer();
			buf.append(ExceptionUtils.toHtmlStringWithStacktrace(e));
			return buf.toString();
		} catch (QueryEvaluationException e) {
			throw new RuntimeException("Error", e);
		}

		return resultTable.toHtml("  ");
	}

	/**
	 * Escapes the five HTML-special characters, so a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;;
	 * null is returned as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * @return fresh list of known kg formats
	 */
	public static List<FileFormat> getKnownFileFormatsList() {
		// A new list on each call, sorted by FileFormat's natural order, so callers may edit it.
		List<FileFormat> list = new ArrayList<FileFormat>();
		list.addAll(DwzFileFormats.getKnownFileFormats());
		Collections.sort(list);
		return list;
	}

	public static IEntity2Href createEntity2Href() {
		// Adapter that lets the wiki renderer build hrefs through Router: item ids map to item
		// pages, and names map to a disambiguation page.
		return new IEntity2Href() {

			@Override
			public String getViewItemUrl(XId itemId) {
				return Router.get().url_item(itemId);
			}

			@Override
			public String getDisambiguateItemsUrl(String name) {
				return Router.get().url_items_byName(name);
			}
		};
	}

	/**
	 * Created lazily by get; synchronizing on the class keeps two threads from creating separate
	 * instances.
	 */
	private static DWZ INSTANCE;

	public static synchronized DWZ get() {
		if (INSTANCE == null) {
			INSTANCE = new DWZ();
		}
		return INSTANCE;
	}

}
