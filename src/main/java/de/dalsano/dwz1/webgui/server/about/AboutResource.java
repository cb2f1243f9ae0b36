/*
 * Handles the about request by building a Velocity support object for the current personalisation
 * and request, setting its state and title, and handing it to RenderTool to produce the page.
 */
package de.dalsano.dwz1.webgui.server.about;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

public class AboutResource {

	private static final Logger log = LoggerFactory.getLogger(AboutResource.class);

	public void about(IRestlessContext ctx, HttpServletResponse res) throws IOException {

		// The resource itself and the router are passed in, but the support constructor does not
		// keep either of them.
		AboutVelocitySupport velocitySupport = new AboutVelocitySupport(this, ModuleManager.get().getPersonalisation(), ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), Router.get(),
				"about");
		velocitySupport.setState("about");
		velocitySupport.setTitle("About");
		RenderTool.renderPage(ctx, velocitySupport);
	}

}
