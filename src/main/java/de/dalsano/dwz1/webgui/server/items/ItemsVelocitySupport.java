/*
 * Page model for the items command result page. It carries the command string and success flag set
 * by create and exposes every Command value for listing.
 */
package de.dalsano.dwz1.webgui.server.items;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.p13n.shared.Personalisation;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IRestlessContext;

@SuppressWarnings("hiding")
public class ItemsVelocitySupport extends DwzBaseVelocitySupport {

	public ItemsVelocitySupport(Personalisation p13n, String[] messagePackages, String requestId, String prefix,
			String action, boolean interpretMarkdown) {
		super(p13n, messagePackages, requestId, prefix, action, interpretMarkdown);
	}

	private static final Logger log = LoggerFactory.getLogger(ItemsVelocitySupport.class);

	private String command;
	private boolean success;

	public String getCommand() {
		return this.command;
	}

	/**
	 * Builds the model with template prefix "items", an empty action and markdown off. Command and
	 * success are filled in after construction because the constructor does not take them.
	 */
	public static ItemsVelocitySupport create(IRestlessContext ctx, String command, boolean success) {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		ItemsVelocitySupport velocitySupport = new ItemsVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES,
				ctx.getRequestIdentifier(), "items", "", false);
		velocitySupport.command = command;
		velocitySupport.success = success;
		return velocitySupport;
	}

	/**
	 * Returns the Command constants in declaration order, so the page lists every command.
	 */
	public ItemsResource.Command[] commands() {
		return ItemsResource.Command.values();
	}

	public boolean isSuccess() {
		return this.success;
	}

}
