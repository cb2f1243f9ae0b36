package de.dalsano.dwz1;

import de.dalsano.dwz1.server.DenkWerkZeugServer;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.IoProgressReporter;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * run to test if DWZ works locally and all modules can be loaded
 */
public class DwzTestApp {

	private static final Logger log = LoggerFactory.getLogger(DwzTestApp.class);

	/**
	 * Applies the configuration the server's tests use, then boots every module through the module manager and reports progress to the log at info level.
	 */
	public static void main(String[] args) {
		new DenkWerkZeugServer().configureForTests();
		IoProgressReporter iop = IoProgressReporter.createOnLogInfo(log);
		ModuleManager.get().boot(iop);
	}
}
