package de.dalsano.dwz1.server;

import bsh.EvalError;

import com.valtevex.common.server.local.ShutdownServer;

import de.dalsano.desktop.Desktop;
import de.dalsano.dwz1.DwzAppInfo;
import de.dalsano.dwz1.api.ConfParamsDWZ1;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.shell.Shell;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Level;
import org.xydra.conf.IConfig;
import org.xydra.conf.escape.Escaping;
import org.xydra.conf.impl.ConfigTool;
import org.xydra.env.Env;
import org.xydra.jetty.DesktopJetty;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.log.conf.LogConfTool;
import org.xydra.log.impl.universal.UniversalLogger;
import org.xydra.log.util.Log4jUtils;

/**
 * Boots the app: fixes config, sets up logging, reads command line flags, stops an older instance,
 * then starts Jetty, a browser and a console shell. Subclasses supply the dev/production settings
 * and extra loggers.
 */
public abstract class BaseDenkWerkZeugServer implements ShutdownServer.IGetStopped {
	
	/**
	 * Stays null until bootLogging() runs, so nothing that logs may run before it. LocalMachine
	 * also writes through this field.
	 */
	protected static Logger log;
	
	/**
	 * Read from config on every call, so a changed "jetty-port" shows up in every later message
	 * and URL.
	 */
	private static int getAppServerPort() {
		IConfig conf = Env.get().conf();
		
		return conf.getInt("jetty-port");
	}
	
	private static int getShutDownServerPort() {
		final IConfig conf = Env.get().conf();
		return conf.getInt("shutDownServerPort");
	}
	
	/**
	 * Printed before any config or logging exists, so it must not touch Env or log.
	 */
	private static void showWelcomeConsole0() {
		System.out.println("");
		System.out.println("");
		System.out.println("        ⬣");
	}
	
	/**
	 * Needs "appName" and both ports, so it must run after configureDevVsProduction has set them.
	 */
	private static void showWelcomeConsole1() {
		System.out.println("");
		System.out.println("        Denkwerkzeug");
		System.out.println("        " + getAppVersionAndConfigString());

		System.out.println("");
		System.out.println("_______ Read the following only if something went wrong 8-) ______________");
		System.out.println("Default server port: " + getAppServerPort() + ". Default shutdown port: " + getShutDownServerPort() + ".");
		
	}
	
	private static void showWelcomeConsole2() {
		System.out.println("______________________________________________________________________________________________________________");
		System.out.println("");
		System.out.println("    Opening your default browser on");
		System.out.println("");
		System.out.println("        " + startUrl());
		System.out.println("");
		System.out.println("    Please wait up to 30 seconds.");
		System.out.println("    If nothing happens, you can open the web address yourself in any local browser.");
		System.out.println("");
		System.out.println("");
		System.out.println("    How to stop the server?");
		System.out.println("        1) In DenkWerkZeug:  Use the menu option 'Shutdown'.");
		System.out.println("        2) In this console:  Type 'q', then ENTER.");
		System.out.println("    Or if (1) and (2) don't work. You might loose unsaved data:");
		System.out.println("        3) Hard shutdown:    Open http://localhost:" + getShutDownServerPort() + " in any browser.");
		System.out.println("        4) Taskmanager:      Kill the 'DenkWerkZeugServer' process.");
		System.out.println("");
		System.out.println("______________________________________________________________________________________________________________");
		System.out.println("");

		
	}
	
	private static String startUrl() {
		return "http://localhost:" + getAppServerPort() + "/boot?targetUrl=" + "http://localhost:" + getAppServerPort()
		        + new Router("").url_guide("start");
	}
	
	private DesktopJetty desktopJetty;
	
	private Shell shell;
	
	/**
	 * Set by stop(). The shutdown hook reads it to skip onExit() after a clean shutdown.
	 */
	private boolean shutdown = false;
	
	private Thread shutdownHook;
	
	private ShutdownServer shutDownServer;
	
	public enum Flag {
		verbose, // be hyper-verberb about everything
		clearconf, // delete the user config file
		logLevelDebug, // set log level to debug
		logLevelTrace, // set log level to trace, more extreme than debug.
		logLevelInfo // set log level to info
	};
	
	/**
	 * A set, so giving the same option twice has no extra effect.
	 */
	private final Set<Flag> activeFlags = new HashSet<Flag>();
	
	/**
	 * @return the app version, followed by '.' and the configured app name
	 */
	public static String getAppVersionAndConfigString() {
		// appName may be absent, and then the result ends in ".null".
		String appName = Env.get().conf().tryToGetAs("appName", String.class);
		return DwzAppInfo.getVersionString() + "." + appName;
	}
	
	/**
	 * Boot a DWZ server instance. Additionally, open a Jetty web server serving
	 * the web interface.
	 * 
	 * <p>
	 * Can be invoked again, but then will send 'shutdown' to other server
	 * instance and quit that.
	 * 
	 * @param args
	 *            from Java main() method
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws EvalError
	 */
	public void boot(String[] args) throws IOException, URISyntaxException, EvalError {
		
		// be the first output
		showWelcomeConsole0();
		
		// set thread name to distinguish location of code in log messages
		Thread.currentThread().setName("DWZ-main");
		
		// early logging is only in System.out for now
		
		/*
		 * First, set configuration to something good if not already set by the
		 * user
		 */
		IConfig conf = Env.get().conf();
		
		// Must come before anything that reads appName or the ports, because the welcome text,
		// Desktop and the port getters all depend on these values.
		configureDevVsProduction(conf);
		
		// TODO Probably don't use Desktop class to save any user conf -- for
		// now
		Desktop.configureSystemProperties(getAppName());
		
		// next, all output with log messages

		showWelcomeConsole1();
		
		// From here on log is non-null. Every earlier step writes only to System.out.
		bootLogging();

		// TODO write lots of config data into that console

		log.info("     _____ DenkWerkZeugServer _____ ");
		log.info("     " + getAppVersionAndConfigString());
		
		// Works because log was set by bootLogging() just above.
		LocalMachine.logAndSysout("     Got command line parameters: " + Arrays.asList(args), log);
		System.out.println("     Possible command line parameters (usage: '-foo'):");
		System.out.println("     '-clearconf' - delete user config file");
		System.out.println("     '-v' - verbatim, more logging, more debug output");
		System.out.println("     '-trace' - Log level TRACE -- this logs A LOT! Very slow.");
		System.out.println("     '-debug' - Log level DEBUG -- this logs more");
		System.out.println("     '-info'  - Log level INFO  -- this logs overview messages");
		System.out.println("     Default: - Log level WARN  -- show only warnings and errors");

		// Only "-clearconf" is matched case-sensitively; the other options ignore case. Unknown
		// arguments are silently ignored.
		for(String s : args) {
			if(s.equals("-clearconf"))
				setActiveFlag(Flag.clearconf);
			else if(s.equalsIgnoreCase("-v"))
				setActiveFlag(Flag.verbose);
			else if(s.equalsIgnoreCase("-trace"))
				setActiveFlag(Flag.logLevelTrace);
			else if(s.equalsIgnoreCase("-debug"))
				setActiveFlag(Flag.logLevelDebug);
			else if(s.equalsIgnoreCase("-info"))
				setActiveFlag(Flag.logLevelInfo);
		}
		// Wrapping the set in Arrays.asList prints it as a one-element list holding the set.
		log.info("Active options: " + Arrays.asList(activeFlags));
		
		// Also stores "verbose" in the config, including false, so the key is always set after
		// boot.
		processFlagVerbose();
		
		// Trace wins over debug, and debug over info. With no level flag, the root level stays as
		// log4j configured it.
		processFlagLogLevel();
		
		// Runs before configureApp, so the cleared file is gone before loadUserConf tries to read
		// it.
		processFlagClearConf();
		
		log.info("Configuring app settings ...");
		// This may replace the ports from the user conf, so the port message after it can differ
		// from the default ports printed earlier.
		configureApp(conf);
		
		// sysout for users
		System.out.println("Set server port: " + getAppServerPort() + ". Set shutdown port: " + getShutDownServerPort() + ".");

		/*
		 * Show conf
		 */
		if(isFlagActive(Flag.verbose)) {
			// Prints the merged config only when -v is given.
			dumpConfig(conf);
		}
		
		/*
		 * Now write back the config
		 */
		writeConf(conf);
		
		/*
		 * Next we try to connect to (currently) running server (from a former
		 * instance of this program) and tell it to shut down. This way, a user
		 * who runs his program twice does not end up with two server instances
		 * running.
		 */

		log.info("Stop other instances of this app ...");
		// Tells an older instance on the shutdown port to stop. A SocketException here is taken to
		// mean that an instance was found and stopped.
		try {
			ShutdownServer.sendStopToLocalhost(getShutDownServerPort());
			
		} catch(UnknownHostException e) {
			// should not happen
			log.warn("???", e);
		} catch(SocketException e) {
			// If nothing is listening, the connect error is usually a ConnectException, which is a
			// SocketException, so this message also appears when no other instance ran.
			log.info("... found and stopped.");
		} catch(IOException e) {
			// some other error, let's complain
			log.warn("???", e);
		}
		
		// By this point the user conf has already been written back to disk.
		log.info("Starting local web server ...");

		start(conf);
	}
	
	/**
	 * Do that actual booting for other processes which use this for having some
	 * quick way to boot a full system
	 */
	public void bootLogging() {
		/* Early logging setup, before log4j is available */
		UniversalLogger.activate();

		// Assigned again on each call; this is harmless because the logger is a static, shared
		// one.
		log = LoggerFactory.getLogger(BaseDenkWerkZeugServer.class);

		// Runs after the universal logger is active, so the subclass logger tweaks apply on top of
		// the log4j setup.
		Log4jUtils.configureLog4j();
		configureSomeLoggersFromCode();
	}
	
	private void processFlagClearConf() {
		if(isFlagActive(Flag.clearconf)) {
			Desktop.clearUserConf(getAppName());
		}
	}
	
	private boolean isFlagActive(Flag flag) {
		return this.activeFlags.contains(flag);
	}
	
	/**
	 * Set a flag programmatically. This adheres to and supplements possible
	 * command line arguments. I.e. you can choose to programmatically set a
	 * flag, but still allow the user to modify that flag from the command
	 * line args.
	 * 
	 * @param flag
	 */
	protected void setActiveFlag(Flag flag) {
		this.activeFlags.add(flag);
	}
	
	private void processFlagLogLevel() {
		
		boolean trace = isFlagActive(Flag.logLevelTrace);
		boolean debug = isFlagActive(Flag.logLevelDebug);
		boolean info = isFlagActive(Flag.logLevelInfo);
		
		if(trace) {
			// When trace and a second level flag are both given, only trace applies.
			Log4jUtils.setRootLevel(Level.TRACE);
			/*
			 * Exception: the ShutdownServer stays at DEBUG level
			 */
			Log4jUtils.setLevel(ShutdownServer.class, Level.DEBUG); 
		} else if(debug) {
			Log4jUtils.setRootLevel(Level.DEBUG);
		} else if(info) {
			Log4jUtils.setRootLevel(Level.INFO);
			
		}

	}
	
	private void processFlagVerbose() {
		
		boolean verbose = isFlagActive(Flag.verbose);
		
		IConfig conf = Env.get().conf();
		// Stores a Boolean under "verbose" for other components to read.
		conf.set("verbose", verbose);
		
		if(!verbose)
			return;
		
		LocalMachine.logAndSysout("Java version: " + System.getProperty("java.version"), log);
		LocalMachine.logAndSysout("Java home: " + System.getProperty("java.home"), log);
		LocalMachine.logAndSysout("OS: " + System.getProperty("os.name") + " // " + System.getProperty("os.version") + " // " + System.getProperty("os.arch"), log);
		LocalMachine.logAndSysout("User name: '" + System.getProperty("user.name") + "' // Homedir: '" + System.getProperty("user.home") + "' // Workdir: '" + System.getProperty("user.dir")
		        + "'", log);
		// The line separator is printed as code points because the raw characters would just break
		// the line.
		LocalMachine.logAndSysout("Separator file: '" + System.getProperty("file.separator") + "' // path '" + System.getProperty("path.separator") + "' // line '"
		        + Escaping.toCodepoints(System.getProperty("line.separator")) + "'", log);
		LocalMachine.logAndSysout("File encoding: " + System.getProperty("file.encoding"), log);
		
	}
	
	private static void dumpConfig(IConfig conf) {
		System.out.println("=== Configuration");
		ConfigTool.dump(conf);
	}
	
	private static String getAppName() {
		final IConfig conf = Env.get().conf();
		return conf.getString("appName");
	}
	
	/**
	 * Write current user config file
	 * 
	 * @param conf
	 */
	private static void writeConf(IConfig conf) {
		// Returns null when writing failed; the warning has then already been logged.
		File writeFile = LocalMachine.writeUserConf(conf);
		if(writeFile != null) {
			LocalMachine.logAndSysout("Done configuring. Wrote user config file to " + writeFile.getAbsolutePath(), log);
		}
	}
	
	/**
	 * Load user conf on top of app conf. Modify conf to set/update
	 * 'jetty-docroot'
	 * 
	 * @param conf
	 */
	public void configureApp(IConfig conf) {
		
		// Defaults go in first, so that the user conf and configureConfFromCode can override them.
		new ConfParamsDWZ1().configureDefaults(conf);
		
		// TODO allow reconfiguring anytime? That would solve a "bare Eclipse"
		// install
		
		/*
		 * Configure docRoot
		 */
		// FIXME what am I doing here? This should be in
		// ConfParamsDenkWerkZeug
		
		// WebApp docRoot depends on dev vs production
		final String docRootUrlString = LocalMachine.getAutoDiscoveredWebAppDocRoot(log);
		// Only checked with -ea. The discovery returns null when the app runs neither from a jar
		// nor from target/classes.
		assert docRootUrlString != null;
		
		log.info("Using webapp.docRoot = '" + docRootUrlString + "'");
		// configure docRoot for Jetty programatically
		conf.set("jetty-docroot", docRootUrlString);
		
		/*
		 * So first, we load a user config file to get a good base to work on.
		 */
		File readFile = LocalMachine.loadUserConf(conf, log);
		
		// null means there was no file or reading failed, and then the discovered docRoot stays.
		if(readFile != null) {
			LocalMachine.logAndSysout("Read user conf from " + readFile.getAbsolutePath(), log);

			// An old user conf may hold a jar URL from another location. Only jar-style values are
			// replaced; a custom directory docRoot from the user is kept.
			String webrootInConf = conf.getString("jetty-docroot");
			// FIXME This is ugly - I think this can be simplified a lot
			if((webrootInConf.startsWith("jar") || webrootInConf.endsWith(".jar!/"))
			        && !docRootUrlString.equals(webrootInConf)) {
				// probably this is the root dir configured from a previous
				// version.
				// This fixes that immediately once a bad config file is found.
				log.info("Auto-fixed docRoot from " + webrootInConf + " to " + docRootUrlString);
				conf.set("jetty-docroot", docRootUrlString);
			}
		}
		
		// Runs after the user conf, so values set in code always override the user file.
		configureConfFromCode(conf);
		
		/*
		 * Now, when all file based configurations have been done, we configure
		 * actual working part
		 */

		LocalMachine.logAndSysout("Processing configuation ...", log);

		// Applied last, so log settings from every config source take effect.
		LogConfTool.applyLogConf();
		// TODO apply other config changes?

	}
	
	/** Configure dev server or production server? */
	protected abstract void configureDevVsProduction(IConfig conf);
	
	/**
	 * Configure from code = static assets written in code.
	 * 
	 * @param conf - user conf, and some default things already from
	 *            {@link #configureDevVsProduction(IConfig)}
	 */
	protected abstract void configureConfFromCode(IConfig conf);

	protected abstract void configureSomeLoggersFromCode();
	
	/**
	 * Clean exit from the shell. stop() sets shutdown, so the shutdown hook does nothing later.
	 */
	protected boolean doExit() {
		LocalMachine.logAndSysout("_____ Shutting down clean _____", log);
		boolean success = stop();
		LocalMachine.logAndSysout("_____ Bye _____", log);
		return success;
	}
	
	/**
	 * Called from the JVM shutdown hook when the process ends without a clean exit.
	 */
	protected void onExit() {
		LocalMachine.logAndSysout("_____ Shutting down in a hurry _____", log);
		stop();
	}
	
	/**
	 * Start the web server, open a browser and offer a shell until it is
	 * closed.
	 * 
	 * @throws URISyntaxException
	 */
	private void start(IConfig conf) throws IOException, URISyntaxException {
		// Registered before any server starts, so a JVM exit during startup still stops what did
		// start.
		shutdownHook = new Thread() {
			@Override
			public void run() {
				// The hook runs on its own thread and reads a plain, non-volatile field.
				if(shutdown) {
					/*
					 * ignore - we are shutting down cleanly already
					 */
					return;
				}
				onExit();
			};
		};
		shutdownHook.setName("App-ShutdownHook");
		Runtime.getRuntime().addShutdownHook(shutdownHook);
		
		/*
		 * Listen for requests to shut down.
		 */
		shutDownServer = ShutdownServer.activateOnPort(getShutDownServerPort(), this);
		
		desktopJetty = new DesktopJetty();
		desktopJetty.configureFromConf(conf);
		
		// actually start the server
		try {
			// If startup fails, stop() is called but the method goes on to open the browser and
			// the shell.
			desktopJetty.startServer();
			
		} catch(Exception e) {
			// log and stop
			log.error("Could not start server", e);
			stop();
		} catch(Error e) {
			// log and stop
			log.error("Could not start server", e);
			stop();
		}
		
		log.info("Launching browser ... URL = " + startUrl());
		/*
		 * Try to open a browser
		 */
		try {
			// Any Throwable is caught, including a missing desktop or browser, so a headless
			// machine still reaches the shell.
			Desktop.openUrlInDefaultBrowser(startUrl());
		} catch(Throwable t) {
			log.warn("Failed to open browser", t);
			System.out.println("Could not open browser. Please go yourself to\n" + startUrl());
		}
		log.info("Browser launched.");
		
		System.out.println("======= Log file is at " + Desktop.getLogDir(getAppName()));
		System.out.println("_______ Done with technical details. _____________________________________");
		showWelcomeConsole2();
		System.out.println("_______ Logging resumes with even more technical stuff ... _________");
		
		try {
			/*
			 * Offer a shell.
			 */
			shell = new Shell(new Shell.CommandHandler() {
				
				@Override
				public boolean handleCommand(String cmd, Writer w) throws IOException {
					// no commands handled here
					return false;
				}
				
				@Override
				public boolean handleExit() {
					return doExit();
				}
			});
			// Blocks until the shell is closed; this is what keeps the main thread alive.
			shell.openShell();
		} catch(UnsupportedEncodingException e) {
			/*
			 * (programmer mistake, system prop file.encoding was not set,
			 * e.g. in a unit test)
			 */
			throw new RuntimeException(e);
		} catch(IOException e) {
			// this is a problem, failure
			throw new RuntimeException(e);
		}
		
		System.out.println("    Shell closed.");
	}
	
	/**
	 * Stops the shell, the web server and the listening for stop requests.
	 * 
	 * @return true
	 */
	@Override
	public boolean stop() {
		// Each part is null-checked because stop() can run from the hook before start() created
		// it. Calling it twice will stop each part twice.
		if(shell != null)
			this.shell.stop();
		if(desktopJetty != null)
			this.desktopJetty.stopServer();
		if(this.shutDownServer != null) {
			this.shutDownServer.stopListeningForStopRequests();
		}
		shutdown = true;
		return true;
	}
	
	/**
	 * Configure the application for running tests.
	 * 
	 * This is a different initialization than
	 * {@link #boot(String[])}.
	 */
	public void configureForTests() {
		// Replaces boot(): no flag parsing, no stopping of other instances, no Jetty, no shell.
		DwzModel.configureForTests();
		
		IConfig conf = Env.get().conf();
		/* Some port that is probably not used by other test processes */
		conf.setAs("jetty-port", 8889);
		/* A different port than in production */
		conf.setAs("shutDownServerPort", 8887);
		
		// bootLogging must come before configureApp, because configureApp logs through log.
		bootLogging();
		configureApp(conf);
		
		final IoProgressReporter iop = IoProgressReporter.createOnLogInfo(log);
		// Module boot progress is reported at info level.
		ModuleManager.get().boot(iop);
		
	}
	
}
