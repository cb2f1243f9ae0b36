/*
 * Handles system commands from the web GUI and renders the result page. index parses the command
 * into the Command enum. Then, holding the MyBase read lock, it either dumps memory statistics or
 * switches updating of the inference index on or off. Finally it renders a SystemVelocitySupport
 * that carries the success flag.
 */
package de.dalsano.dwz1.webgui.server.system;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.memspace.Memspace;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

public class SystemResource {

	public enum Command {
		index, stop, start

	}

	private static final Logger log = LoggerFactory.getLogger(SystemResource.class);

	public void index(final IRestlessContext ctx, final HttpServletResponse res, final String command, final String param) throws IOException {
		final Personalisation p13n = ModuleManager.get().getPersonalisation();

		final SystemVelocitySupport velocitySupport = new SystemVelocitySupport(this, p13n, ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(),
		        Router.get(), false, command, param);

		velocitySupport.setState("index");
		velocitySupport.setTitle("System");

		boolean success = false;
		// valueOf runs before the lock is taken, so an unknown or null command throws without
		// leaving the lock held and before any page is rendered.
		final Command cmd = Command.valueOf(command);
		ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
		try {
			final IMyBase myBase = ModuleManager.get().getMyBase();

			// Only "inf" with start or stop sets success to true; for example start with "inf"
			// gives true, while start with "stats" dumps statistics and still reports false.
			if("stats".equals(param)) {
				Memspace.dumpStats(myBase, 0.5);
			} else if("inf".equals(param)) {
				switch(cmd) {
					case start:
						myBase.indexManager().setUpdating(myBase.infModel(), true);
						myBase.indexManager().getIndexState(myBase.infModel()).ensureIsComputed(null);
						success = true;
						break;
					case stop:
						myBase.indexManager().setUpdating(myBase.infModel(), false);
						myBase.indexManager().getIndexState(myBase.infModel()).markAsDirty();
						success = true;
						break;
					default:
						break;
				}
			}
			velocitySupport.setSuccess(success);
			RenderTool.renderPage(ctx, velocitySupport);

		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
		}
	}

}
