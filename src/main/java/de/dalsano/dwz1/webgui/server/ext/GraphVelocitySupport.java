/*
 * Template data for the graph page: keeps the requested item id string for the template to read,
 * and passes an empty action to the base support.
 */
package de.dalsano.dwz1.webgui.server.ext;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.p13n.shared.Personalisation;

public class GraphVelocitySupport extends DwzBaseVelocitySupport {
	
	private final String itemIdStr;
	
	public GraphVelocitySupport(Personalisation p13n, String[] messagePackages, String requestId,
			String prefix, String itemIdStr) {
		super(p13n, messagePackages, requestId, prefix, "", false);
		this.itemIdStr = itemIdStr;
	}
	
	public String getItemId() {
		return this.itemIdStr;
	}
}
