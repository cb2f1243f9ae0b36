/*
 * Renders a subject, predicate and object as three escaped spans, each with the class stmtpart.
 * The offset argument is not used.
 */
package de.dalsano.dwz1.dui.versions;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.texthtml.text.EncTool;

public class VersionSummaryStatement implements ToHtml {

	public String s;
	public String p;
	public String o;

	@Override
	public String toHtml(String tab) {
		return "<span class='stmtpart subject'>" + EncTool.htmlText(this.s) + "</span>"
				+ "<span class='stmtpart predicate'>" + EncTool.htmlText(this.p) + "</span>"
				+ "<span class='stmtpart object'>" + EncTool.htmlText(this.o) + "</span>";
	}
}
