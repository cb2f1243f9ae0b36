/*
 * Builds a whole page with the fluent widget calls (head title, table, list, form with inputs and
 * a link) and compares the rendered string exactly, including indentation and which text gets
 * escaped.
 */
package de.dalsano.htmlwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.dalsano.htmlwidgets.elements.Link;
import de.dalsano.htmlwidgets.elements.Span;
import de.dalsano.htmlwidgets.elements.form.Form;
import de.dalsano.htmlwidgets.elements.form.Input;
import de.dalsano.htmlwidgets.elements.table.Table;
import de.dalsano.htmlwidgets.elements.table.TableCell;
import de.dalsano.htmlwidgets.elements.table.TableRow;
import de.dalsano.htmlwidgets.page.Body;
import de.dalsano.htmlwidgets.page.Head;
import de.dalsano.htmlwidgets.page.Html;
import de.dalsano.htmlwidgets.parts.Attribute;

import org.junit.Test;

public class HtmlWidgetsTest {

	@Test
	public void pageWithTableListFormAndLinkRendersNestedAndEscaped() {
		Html html = new Html();
		Head head = html.head();
		// Title text is escaped, so "&" comes out as "&amp;".
		head.title("Q & A");
		Body body = head.endHeadStartBody();

		// table: cell values are HTML, the caller escapes plain text itself (as DWZ.sparqlQuery does)
		Table<ToHtml> table = body.table();
		table.cssClasses("table", "spo-table");
		// Cell values are taken as HTML unchanged, so the already escaped "&lt;" stays as it is
		// instead of becoming "&amp;lt;".
		table.row().headerCell().setValue("a &lt; b");
		TableRow row = table.row();
		row.cssClasses("forward");
		row.dataCell("<span class='glyphicon'></span>");
		TableCell cell = row.dataCell();
		// Unlike a cell value, a Link's text is escaped: "x < y" renders as "x &lt; y".
		cell.html(new Link(cell, "x < y", "/item/x"));

		// list items are HTML
		body.unsortedList().li_HTML("<i>one</i>").cssClasses("target");

		// form as in DWZ.getRelatedItemsHtml: hidden, text and submit inputs, a delete link
		Form form = body.form(Form.METHOD.POST, "/item/a/rel/");
		// The expected tags list attributes in alphabetical order, not the order the calls set
		// them, e.g. class, name, type, value here; classes from repeated cssClasses calls are
		// joined with a space.
		form.inputHidden("oId", "").cssClasses("autocomplete-item-id");
		((Input) form.inputText("New target...", "oName", null).cssClasses("typeahead")
				.addAttribute("required", "required")).cssClasses("autocomplete-item-name-submit");
		// A Link built with a null parent can still be attached later through form.html; the
		// quotes in its title come out as &quot;.
		Link link = new Link(null, "", "/delete", new Attribute("title", "Say \"no\"")).cssClasses("remove");
		link.html(new Span(link).cssClasses("glyphicon glyphicon-remove"));
		form.html(link);
		form.inputSubmit("!");

		// Ending body and html from the form returns the same Html root the page started with.
		assertSame(html, form.endBodyEndHtml());
		assertEquals("<html>\n"
				+ "  <head>\n"
				+ "    <title>Q &amp; A</title>\n"
				+ "  </head>\n"
				+ "  <body>\n"
				+ "    <table class=\"table spo-table\">\n"
				+ "      <tr>\n"
				+ "        <th>a &lt; b</th>\n"
				+ "      </tr>\n"
				+ "      <tr class=\"forward\">\n"
				+ "        <td><span class='glyphicon'></span></td>\n"
				+ "        <td><a href=\"/item/x\">x &lt; y</a></td>\n"
				+ "      </tr>\n"
				+ "    </table>\n"
				+ "    <ul>\n"
				+ "      <li class=\"target\"><i>one</i></li>\n"
				+ "    </ul>\n"
				+ "    <form action=\"/item/a/rel/\" method=\"POST\">\n"
				+ "      <input class=\"autocomplete-item-id\" name=\"oId\" type=\"hidden\" value=\"\"/>\n"
				+ "      <input class=\"typeahead autocomplete-item-name-submit\" name=\"oName\""
				+ " placeholder=\"New target...\" required=\"required\" type=\"text\"/>\n"
				+ "      <a class=\"remove\" href=\"/delete\" title=\"Say &quot;no&quot;\">"
				+ "<span class=\"glyphicon glyphicon-remove\"></span></a>\n"
				+ "      <input type=\"submit\" value=\"!\"/>\n"
				+ "    </form>\n"
				+ "  </body>\n"
				+ "</html>\n", html.toString());
	}

}
