/*
 * Renders one property change as a span whose class is add, remove or change, chosen by which of
 * oldValue and newValue is null. Each form holds the escaped name, an assign marker and the
 * escaped value. A change shows the old value, an arrow span, then the new value.
 */
package de.dalsano.dwz1.dui.versions;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.texthtml.text.EncTool;

import org.xydra.base.value.XValue;

public class VersionSummaryProperty implements ToHtml {

	public String name;
	public XValue oldValue;
	public XValue newValue;

	@Override
	public String toHtml(String offset) {
		if (this.oldValue == null) {
			// With assertions enabled, a property must never have both values null.
			assert this.newValue != null;
			return offset + "<span class='add'>" + "<span class='name'>" + EncTool.htmlText(this.name)
					+ "</span>" + "<span class='assign'></span>" + "<span class='newValue'>"
					+ toHtml(this.newValue) + "</span>" + "</span>";
		} else if (this.newValue == null) {
			assert this.oldValue != null;
			return offset + "<span class='remove'>" + "<span class='name'>" + EncTool.htmlText(this.name)
					+ "</span>" + "<span class='assign'></span>" + "<span class='oldValue'>"
					+ toHtml(this.oldValue) + "</span>" + "</span>";
		} else {
			assert this.oldValue != null;
			assert this.newValue != null;
			return offset + "<span class='change'>" + "<span class='name'>" + EncTool.htmlText(this.name)
					+ "</span>" + "<span class='assign'></span>" + "<span class='oldValue'>"
					+ toHtml(this.oldValue) + "</span>" + "<span class='arrow'></span>"
					+ "<span class='newValue'>" + toHtml(this.newValue) + "</span>" + "</span>";
		}
	}

	/**
	 * A value is shown as the HTML-escaped text of its toString form.
	 */
	private String toHtml(XValue value) {
		return EncTool.htmlText(value.toString());
	}

}
