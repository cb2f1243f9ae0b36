/*
 * Page data for guide pages: it passes the section "guide" and the given action up to
 * DwzBaseVelocitySupport, while shellResource and router are accepted but not stored.
 */
package de.dalsano.dwz1.webgui.server.guide;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.p13n.shared.Personalisation;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class GuideVelocitySupport extends DwzBaseVelocitySupport {

	private static final Logger log = LoggerFactory.getLogger(GuideVelocitySupport.class);

	public GuideVelocitySupport(final GuideResource shellResource, final Personalisation p13n,
			final String[] messagePackages, final String requestId, final Router router,
			final String action) {
		super(p13n, messagePackages, requestId, "guide", action, false);
	}

}
