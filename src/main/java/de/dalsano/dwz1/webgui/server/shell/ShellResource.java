/*
 * Serves the experimental shell page by gathering the user's personalisation, the request id, the
 * router and the submitted input and script into a ShellVelocitySupport, then handing it to
 * RenderTool. No script runs here; the support object evaluates it lazily.
 */
package de.dalsano.dwz1.webgui.server.shell;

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

public class ShellResource {

	private static final Logger log = LoggerFactory.getLogger(ShellResource.class);

	/**
	 * When script is null, the rendered page gets empty output and error text and a null result,
	 * since ShellVelocitySupport never evaluates it.
	 */
	public void index(final IRestlessContext ctx, final HttpServletResponse res, final String input, final String script) throws IOException {
		final Personalisation p13n = ModuleManager.get().getPersonalisation();

		final ShellVelocitySupport velocitySupport = new ShellVelocitySupport(this, p13n, ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(),
		        Router.get(), false, input, script);
		velocitySupport.setAction("shell");
		velocitySupport.setState("index");
		velocitySupport.setTitle("Experimental Shell");
		RenderTool.renderPage(ctx, velocitySupport);
	}

}
