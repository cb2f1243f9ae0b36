/*
 * Renders the statistics page by building a StatsVelocitySupport with the fixed command "index"
 * and the request's param, marking it successful and passing it to RenderTool. Construction and
 * rendering both run while the MyBase read lock is held.
 */
package de.dalsano.dwz1.webgui.server.stats;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

public class StatsResource {

	private static final Logger log = LoggerFactory.getLogger(StatsResource.class);

	public void index(final IRestlessContext ctx, final HttpServletResponse res, final String param) throws IOException {
		final Personalisation p13n = ModuleManager.get().getPersonalisation();

		// The read lock is released in finally, so an exception thrown while building or rendering
		// the page does not leave it held.
		ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
		try {

			final StatsVelocitySupport velocitySupport = new StatsVelocitySupport(this, p13n, ConfParamsDwzModel.MESSAGE_PACKAGES,
			        ctx.getRequestIdentifier(), Router.get(), false, "index", param);

			velocitySupport.setState("index");
			velocitySupport.setTitle("Statistics");
			velocitySupport.setSuccess(true);

			RenderTool.renderPage(ctx, velocitySupport);

		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
		}
	}

}
