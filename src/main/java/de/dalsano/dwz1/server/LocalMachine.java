package de.dalsano.dwz1.server;

import de.dalsano.desktop.Desktop;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.ProtectionDomain;

import org.xydra.conf.IConfig;
import org.xydra.log.api.Logger;

/**
 * Local access to the machine's resources.
 */
public class LocalMachine {
	
	
	/**
	 * @param conf existing
	 * @param log to where to write errors
	 */
	public static File loadUserConf(IConfig conf, Logger log) {
		// A failed read is logged and turned into null, so boot goes on with the defaults.
		try {
			String appName = conf.getString("appName");
			return Desktop.readUserConf(appName, conf);
		} catch(IOException e) {
			/*
			 * report the problem in the log
			 */
			log.warn("Could not load user config", e);
			return null;
		}
	}
	
	/**
	 * Needs a non-null log, so it must not run before logging is set up.
	 */
	static void logAndSysout(String msg, Logger log) {
		log.info(msg);
		System.out.println(msg);
	}
	
	/**
	 * Returns the written file, or null if writing failed. A failure is logged through the
	 * server's static log, which must already be set.
	 */
	public static File writeUserConf(IConfig conf) {
		// TODO get existing file name from somewhere and write back right there

		try {
			String appName = conf.getString("appName");
			return Desktop.writeUserConf(appName, conf);
		} catch(IOException e) {
			/*
			 * TODO show user an alert in the GUI
			 */
			BaseDenkWerkZeugServer.log.warn("Could not save user config", e);
			return null;
		}
	}
	
	/**
	 * Get URL to the webapp's docRoot when we run from the local machine
	 */
	public static String getAutoDiscoveredWebAppDocRoot(Logger log) {
		// Returns a "jar:...!/" URL inside the running jar, a file URL to src/main/webapp when run
		// from target/classes, and otherwise null.
		assert log != null;
		// Trying to auto-discover right configuration settings for
		// DenkWerkZeug based on our location
		{
			// determine location of our jar file or of the web app in your
			// workspace, depending on launch mode
			
			// detect eclipse and package.jar vs Main.class
			ProtectionDomain domain = BaseDenkWerkZeugServer.class.getProtectionDomain();
			// getCodeSource() can be null for classes from the boot class path; here it is assumed
			// to be present.
			URL locationURL = domain.getCodeSource().getLocation();
			log.info("Discovered server was loaded from URL = " + locationURL);
			
			/*
			 * locationURL is e.g. for eclipse
			 * "file:/xxx/denkwerkzeug/denkwerkzeugserver/target/classes/" (ends
			 * with slash) and for jar based
			 * e.g. "file:/xxx/to/denkwerkzeug/dist/DenkWerkZeugServer.jar"
			 */
			assert locationURL.toString().startsWith("file:") : "Should start with 'file:' but is " + locationURL;
			
			// A path that both holds "/target/classes" and ends in ".jar" matches both checks, and
			// then the Eclipse result wins.
			boolean runsFromEclipse = locationURL.toString().contains("/target/classes");
			boolean runsFromJar = locationURL.toString().endsWith(".jar");
			
			log.info((runsFromJar ? "Runs from a jar" : "Does not run from a jar") + "; "
			        + (runsFromEclipse ? "Runs from Eclipse" : "Runs not from Eclipse") + ".");
			
			String docRootUrlString = null;
			if(runsFromJar) {
				// For "file:/a/App.jar" this gives "jar:file:/a/App.jar!/", so the docRoot is the
				// root of the jar.
				docRootUrlString = "jar:" + locationURL.toString() + "!/";
			}
			if(runsFromEclipse) {
				try {
					// normalize so that we have no dots garbage left
					URI locationURI = locationURL.toURI().normalize();
					
					// Works only for a file: URI; any other scheme throws
					// IllegalArgumentException.
					File srcDocRoot = new File(locationURI);
					// ../, go from target/classes to target
					// ../, go from target to the project folder
					// src/main/webapp, go into the war folder
					File maxDocRoot = new File(srcDocRoot, "/../../src/main/webapp");
					
					// normalize() removes the "/../.." steps. ".../proj/target/classes/" becomes
					// ".../proj/src/main/webapp/".
					docRootUrlString = maxDocRoot.toURI().normalize().toURL().toString();
					
					/*
					 * Additional automatic checks...
					 */
					File webXml = new File(maxDocRoot, "WEB-INF/web.xml");
					try {
						// Only checked with -ea. getCanonicalPath runs only inside the failing
						// assert message.
						assert webXml.exists() : "Could not find " + webXml.getCanonicalPath();
					} catch(IOException e) {
						throw new RuntimeException(e);
					}
					
				} catch(URISyntaxException e) {
					/* not expected to happen */
					logAndSysout("Could not parse '" + locationURL + "'", log);
					throw new RuntimeException(e);
				} catch(MalformedURLException e) {
					/* not expected to happen */
					throw new RuntimeException(e);
				}
			}
			return docRootUrlString;
		}
		
	}
	
}
