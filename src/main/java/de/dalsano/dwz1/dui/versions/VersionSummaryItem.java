/*
 * Renders one summary item as escaped text. It shows the new name when oldName is null, the old
 * name when newName is null, and otherwise the old name, an arrow span, then the new name.
 */
package de.dalsano.dwz1.dui.versions;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.texthtml.text.EncTool;

public class VersionSummaryItem implements ToHtml {

	public String newName;

	public String oldName;

	@Override
	public String toHtml(String offset) {
		if (this.oldName == null) {
			return offset + EncTool.htmlText(this.newName);
		} else if (this.newName == null) {
			return offset + EncTool.htmlText(this.oldName);
		} else {
			return offset + EncTool.htmlText(this.oldName) + "<span class='arrow'></span>"
					+ EncTool.htmlText(this.newName);
		}
	}

}
