/*
 * Holds the per-request page data for the file pages: the command, the filename, a success flag
 * and a copy result. FileResource sets these before rendering, and the template is taken from the
 * Command constant named by the command.
 */
package de.dalsano.dwz1.webgui.server.file;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.state.FileManager;
import de.dalsano.p13n.shared.Personalisation;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class FileVelocitySupport extends DwzBaseVelocitySupport {

	@SuppressWarnings("unused") private static final Logger log = LoggerFactory
			.getLogger(FileVelocitySupport.class);

	/**
	 * Only the copyTo branch assigns this, so it stays null for other commands and whenever
	 * doCopyTo returns null.
	 */
	public FileManager.CopyResult copyResult;

	public String getFilename() {
		return this.filename;
	}

	public String getCommand() {
		return this.command;
	}

	public boolean isSuccess() {
		return this.success;
	}

	private final String filename;

	private final String command;

	/**
	 * This stays false until setSuccess is called.
	 */
	private boolean success;

	public FileVelocitySupport(final FileResource shellResource, final Personalisation p13n,
			final String[] messagePackages, final String requestId, final Router router,
			final boolean interpretMarkdown, final String command, final String filename) {
		// Command.valueOf runs inside the super call, so an unknown command throws
		// IllegalArgumentException before the asserts below are reached.
		super(p13n, messagePackages, requestId, "file", FileResource.Command.valueOf(command)
				.getTemplate(), false);
		assert command != null;
		assert FileResource.Command.valueOf(command) != null : "command was '" + command + "'";

		this.filename = filename;
		this.command = command;
	}

	public void setSuccess(final boolean success) {
		this.success = success;
	}

}
