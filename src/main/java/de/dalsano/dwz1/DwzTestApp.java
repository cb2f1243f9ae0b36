package de.dalsano.dwz1;

import de.dalsano.dwz1.server.DenkWerkZeugServer;

/**
 * run to test if DWZ works locally and all modules can be loaded
 */
public class DwzTestApp {

	/**
	 * Applies the configuration the server's tests use, which boots every module through the module manager and reports progress to the log at info level.
	 */
	public static void main(String[] args) {
		new DenkWerkZeugServer().configureForTests();
	}
}
