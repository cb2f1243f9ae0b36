package com.valtevex.common.server.local;

import com.valtevex.common.server.util.LocalLogConf;

import de.dalsano.files.FileChangeWatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.xydra.conf.IConfig;
import org.xydra.conf.annotations.RequireConf;
import org.xydra.env.Env;
import org.xydra.gwttools.GwtBuildHelper;
import org.xydra.jetty.Jetty;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.log.impl.log4j.Log4jLoggerFactory;
import org.xydra.log.util.Log4jUtils;
import org.xydra.restless.Restless;

/**
 * Manual start / stop of local Jetty.
 * 
 */
@RequireConf({ConfParamsValtevexCommonServerLocal.delegateUnhandledRequestsToDefaultServlet})
public class LocalJettyServer {

	private static Jetty jetty;
	private static URI uri;
	private static List<FileChangeWatcher> fileChangeWatchers = new ArrayList<FileChangeWatcher>();
	private static ShutdownServer shutdownServer;

	static {
		// first, we configure the logger in a simple way
		LoggerFactory.setLoggerFactorySPI(new Log4jLoggerFactory(), LocalJettyServer.class.getSimpleName());
	}
	private static final Logger log = LoggerFactory.getLogger(LocalJettyServer.class);

	static {
		// The keys read here are inlined constants, which do not initialise
		// ConfParamsValtevexCommonServerLocal; creating one does, and sets its defaults.
		new ConfParamsValtevexCommonServerLocal();
	}

	/**
	 * Start embedded Jetty.
	 * 
	 * @throws IOException when something fishy happens
	 * @throws MethodInvocationException when something fishy happens when writing the Velocity templates
	 */
	public static void start() throws MethodInvocationException, IOException {
		System.out.println("--- Starting Local Jetty. Log system runs fine? ---");
		Log4jUtils.configureLog4j();
		LocalLogConf.configureLog4j();
		log.info("--- Log system runs fine! ---");

		// defaults on conf are read and set
		configureGeneralDefaults();
		// defaults on conf are read and set (if applicable)
		if (!Env.get().conf().getBoolean("inProduction"))
			configureTestingDefaults();

		IConfig conf = Env.get().conf();
		final boolean delegateUnhandledRequestsToDefaultServlet = conf.getBoolean(ConfParamsValtevexCommonServerLocal.delegateUnhandledRequestsToDefaultServlet);
		Restless.DELEGATE_UNHANDLED_TO_DEFAULT = delegateUnhandledRequestsToDefaultServlet;

		// Must run before the watchers below: it creates CSS_TEMPLATE_COMPILER, which the CSS
		// watcher dereferences.
		LocalBuildHelper.buildAll();

		final boolean cssTemplateCompiler = conf.getBoolean(ConfParamsValtevexCommonServerLocal.cssTemplateCompiler);
		if (cssTemplateCompiler) {
			// Watches only files with the template extension, e.g. '.vm'. Each change stops Jetty,
			// recompiles the CSS and starts Jetty again.
			FileChangeWatcher cssWatcher = FileChangeWatcher.startWatching(LocalBuildHelper.CSS_TEMPLATE_COMPILER.getTemplateDir(), "." + LocalBuildHelper.CSS_TEMPLATE_COMPILER.getTemplateExt(),
					new Runnable() {
						@Override
						public void run() {
							System.out.println("Server reloaded.");
							jetty.stopServer();
							LocalBuildHelper.CSS_TEMPLATE_COMPILER.run();
							jetty.startServer();
						}
					});
			fileChangeWatchers.add(cssWatcher);
		}

		final boolean watchGwtModulesAndCopyAutomatically = conf.getBoolean(ConfParamsValtevexCommonServerLocal.watchGwtModulesAndCopyAutomatically);
		if (watchGwtModulesAndCopyAutomatically) {
			log.info("Watching GWT modules and copy automatically");
			GwtBuildHelper gwtBuildHelper = new GwtBuildHelper(LocalBuildHelper.getTargetWebAppDir());
			// A null extension filter means every change under target/<artifact-version> triggers
			// the GWT copy.
			FileChangeWatcher gwtWatcher = FileChangeWatcher.startWatching(LocalBuildHelper.getTargetWebAppDir(), null, gwtBuildHelper);
			fileChangeWatchers.add(gwtWatcher);
		}

		// Set up the conf jetty-docroot
		conf.set("jetty-port", 8765);
		// Relative to the working directory, so start from the project root.
		File webappDir = new File("src/main/webapp");
		conf.set("jetty-docroot", webappDir.getAbsolutePath());

		// jetty instance
		jetty = new Jetty();
		jetty.configureFromConf(conf);
		LocalJettyServer.uri = jetty.startServer();

		log.info("Embedded Jetty runs at " + uri.toString() + " and serves " + webappDir.getAbsolutePath());
		log.info(".oO ___ Running ____________________________");

		// activate optional remote stop server
		shutdownServer = new ShutdownServer(8766, null);
		shutdownServer.startListeningForStopRequests();
	}

	private static void configureGeneralDefaults() {
		IConfig conf = Env.get().conf();

		conf.setDefault(ConfParamsValtevexCommonServerLocal.appArtifactId, "app", true);
		conf.setDefault(ConfParamsValtevexCommonServerLocal.appMavenVersion, "0.0.1-SNAPSHOT", true);

		conf.setDefault(ConfParamsValtevexCommonServerLocal.cssTemplateCompiler, false, true);

		conf.setDefault(ConfParamsValtevexCommonServerLocal.gwtI18nBundleWriter, false, true);
	}

	private static void configureTestingDefaults() {
		if (Env.get().conf().getBoolean("inProduction"))
			throw new RuntimeException("Won't run tests on AppEngine in production mode");
		IConfig conf = Env.get().conf();

		conf.setBoolean(ConfParamsValtevexCommonServerLocal.delegateUnhandledRequestsToDefaultServlet, true);

		conf.setLong(ConfParamsValtevexCommonServerLocal.simulateWebDelayAjaxMs, 800);
		conf.setLong(ConfParamsValtevexCommonServerLocal.simulateWebDelayPageMs, 2000);
	}

	/**
	 * @return the URI of the running server (e.g. 'http://localhost:8765')
	 */
	public static URI getServerURI() {
		if (jetty == null) {
			// jetty is down, but who cares about that. we need only the port
			try {
				// Only the port matters to callers, so a fixed URI is returned while Jetty has not
				// been started.
				return new URI("http://0.0.0.0:8765");
			} catch (URISyntaxException e) {
				throw new RuntimeException(e);
			}
		} else {
			return LocalJettyServer.uri;
		}
	}

	/**
	 * Stop embedded Jetty
	 */
	public static void stop() {
		// Watchers are interrupted first so a file change cannot restart Jetty after it has been
		// stopped.
		for (FileChangeWatcher fcw : fileChangeWatchers) {
			fcw.interrupt();
		}
		if (jetty != null) {
			jetty.stopServer();
		}
		if (shutdownServer != null) {
			shutdownServer.stopListeningForStopRequests();
		}
		log.info("Server stopped.");
	}

	/**
	 * Start up to act as CommandLine Server
	 */
	public static void startShell() {
		try {
			start();
			InputStreamReader isr = new InputStreamReader(System.in, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			// end of input stops the server as well
			while (line != null && !line.equals("q")) {
				System.out.println("Enter 'q' (enter) to stop server");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}
				line = br.readLine();
			}
		} catch (Exception e) {
			log.error("Exception", e);
			throw new RuntimeException(e);
		} finally {
			stop();
		}
	}
}
