/*
 * Carries the command, parameter and success flag of a statistics request to the page template, on
 * top of the shared DwzBaseVelocitySupport state, which it sets up with the fixed action "stats"
 * and state "index".
 */
package de.dalsano.dwz1.webgui.server.stats;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.p13n.shared.Personalisation;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class StatsVelocitySupport extends DwzBaseVelocitySupport {

	private static final Logger log = LoggerFactory.getLogger(StatsVelocitySupport.class);

	private final String param;
	private final String command;
	/**
	 * Defaults to false until setSuccess is called; StatsResource always sets it to true before
	 * rendering.
	 */
	private boolean success;

	public String getParam() {
		return this.param;
	}

	public String getCommand() {
		return this.command;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public StatsVelocitySupport(final StatsResource shellResource, final Personalisation p13n, final String[] messagePackages,
	        final String requestId, final Router router, final boolean interpretMarkdown, final String command, final String param) {
		super(p13n, messagePackages, requestId, "stats", "index", false);
		this.param = param;
		this.command = command;
	}

	public void setSuccess(final boolean success) {
		this.success = success;
	}

}
