package de.dalsano.dwz1.server;

import bsh.EvalError;

import java.io.IOException;
import java.net.URISyntaxException;

import org.xydra.conf.IConfig;
import org.xydra.sharedutils.XyAssert;

/**
 * Entry point of the DenkWerkZeug server.
 */
public class DenkWerkZeugServer extends BaseDenkWerkZeugServer {
	
	/**
	 * Boots and blocks in the console shell until it is closed.
	 */
	public static void main(String[] args) throws IOException, URISyntaxException, EvalError {
		DenkWerkZeugServer dwz = new DenkWerkZeugServer();
		dwz.boot(args);
	}
	@Override
	protected void configureDevVsProduction(final IConfig conf_dev) {
		
		/* default port which the jetty webserver should listen at */
		conf_dev.setAs("jetty-port", 8888);
		
		/* Port of the shutdown server */
		conf_dev.setAs("shutDownServerPort", 8766);
		
		// TODO find a nicer way to say app name
		conf_dev.setAs("appName", "denkwerkzeug");
		
		// The template flags and the instance cache are always on. configureConfFromCode later
		// turns on template-debugModeServer as well.
		conf_dev.setBoolean("template-inProduction", true);
		
		conf_dev.setBoolean("instanceCache", true);
		
		/*
		 * Switch off XyAssert checks in production
		 */
		boolean isDev = false;
		// Turns XyAssert checks off globally for the whole JVM.
		XyAssert.setEnabled(isDev);
	}
	@Override
	protected void configureSomeLoggersFromCode() {
		
	}
	@Override
	protected void configureConfFromCode(IConfig conf) {
		conf.setBoolean("template-debugModeServer", true);
	}
}
