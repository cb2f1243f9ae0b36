/*
 * Collects the differences between two versions, grouped into items, properties and statements,
 * and renders them as nested HTML. toHtml builds a diff div holding up to three group divs. Each
 * group gets one span per non-empty change list, and that span holds a bulleted list of each
 * entry's own HTML. Empty lists and empty groups are left out, and a summary with no entries at
 * all renders as the empty string.
 */
package de.dalsano.dwz1.dui.versions;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.htmlwidgets.elements.Div;
import de.dalsano.htmlwidgets.elements.Span;
import de.dalsano.htmlwidgets.elements.list.UnorderedList;

import java.util.ArrayList;
import java.util.List;

public class VersionSummary {

	public List<VersionSummaryItem> addedItems = new ArrayList<VersionSummaryItem>();
	public List<VersionSummaryItem> removedItems = new ArrayList<VersionSummaryItem>();
	public List<VersionSummaryItem> changedItems = new ArrayList<VersionSummaryItem>();

	public List<VersionSummaryProperty> addedProperties = new ArrayList<VersionSummaryProperty>();
	public List<VersionSummaryProperty> removedProperties = new ArrayList<VersionSummaryProperty>();
	public List<VersionSummaryProperty> changedProperties = new ArrayList<VersionSummaryProperty>();

	/**
	 * Statements have only added and removed lists, with no changed list.
	 */
	public List<VersionSummaryStatement> addedStatements = new ArrayList<VersionSummaryStatement>();

	public List<VersionSummaryStatement> removedStatements = new ArrayList<VersionSummaryStatement>();

	public String toHtml() {

		// The outer div carries the class "diff" and receives only the groups that end up
		// non-empty.
		Div diffDiv = new Div(null).cssClasses("diff");

		Div items = new Div(null).cssClasses("items");

		add(items, "added", this.addedItems);
		add(items, "changed", this.changedItems);
		add(items, "removed", this.removedItems);

		if (!items.isEmpty()) {
			diffDiv.children.add(items);
		}

		Div properties = new Div(null).cssClasses("properties");

		add(properties, "added", this.addedProperties);
		add(properties, "changed", this.changedProperties);
		add(properties, "removed", this.removedProperties);

		if (!properties.isEmpty()) {
			diffDiv.children.add(properties);
		}

		Div statements = new Div(null).cssClasses("statements");

		add(statements, "added", this.addedStatements);
		add(statements, "removed", this.removedStatements);

		if (!statements.isEmpty()) {
			diffDiv.children.add(statements);
		}

		// Nothing changed means the result is "" rather than an empty diff div.
		return diffDiv.isEmpty() ? "" : diffDiv.toHtml("  ");
	}

	/**
	 * Returns at once for an empty list, so no empty span or list is ever added to a group.
	 */
	private static void add(Div parent, String cssClass, List<? extends ToHtml> srcList) {
		if (srcList.isEmpty()) {
			return;
		}
		Span childSpan = new Span(null).cssClasses(cssClass);
		UnorderedList ul = new UnorderedList(parent);

		for (ToHtml vsp : srcList) {
			// Each entry renders itself with an empty offset and is inserted as HTML, so the
			// entries must escape their own text.
			ul.li_HTML(vsp.toHtml(""));
		}
		childSpan.html(ul);
		parent.children.add(childSpan);
	}

}
