package de.dalsano.dwz1.server;

import com.valtevex.common.server.local.LocalJettyServer;

import org.xydra.conf.IConfig;
import org.xydra.env.Env;

/**
 * Serves the desktop web app (src/main/webapp) with {@link LocalJettyServer} on port 8765, with the
 * desktop's configuration. Start it from the project root; 'q' and Enter stops it.
 */
public class DwzLocalJettyServer {

	public static void main(String[] args) {
		DenkWerkZeugServer dwz = new DenkWerkZeugServer();
		IConfig conf = Env.get().conf();
		// The mode is chosen from the config first; logging and the app are set up afterwards from
		// the same config.
		dwz.configureDevVsProduction(conf);
		dwz.bootLogging();
		dwz.configureApp(conf);
		LocalJettyServer.startShell();
	}
}
