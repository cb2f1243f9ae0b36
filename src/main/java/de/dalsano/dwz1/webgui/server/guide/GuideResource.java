/*
 * Renders one guide page per request. The section string is used unchanged as the template action
 * of a GuideVelocitySupport, as its state and in the page title.
 */
package de.dalsano.dwz1.webgui.server.guide;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.p13n.shared.Personalisation;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

public class GuideResource {

	private static final Logger log = LoggerFactory.getLogger(GuideResource.class);

	public GuideResource() {
	}

	/**
	 * The section is not checked here, so any value goes straight to the template lookup, the
	 * state and the title.
	 */
	public void guide(final IRestlessContext ctx, final HttpServletResponse res,
			final String section) throws IOException {
		Personalisation p13n = ModuleManager.get().getPersonalisation();

		/* velocity */
		GuideVelocitySupport velocitySupport = new GuideVelocitySupport(this, p13n,
				ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), Router.get(), section);
		velocitySupport.setState(section);
		velocitySupport.setTitle("Guide: " + section);

		/* finally */
		RenderTool.renderPage(ctx, velocitySupport);
		return;
	}

}
