/*
 * Looks for a host- or user-specific log4j properties file under ./src/main/resources of the
 * working directory and, if one is found, replaces the whole log4j configuration with it. main
 * logs at three levels and prints which file applies.
 */
package com.valtevex.common.server.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.utils.HostUtils;

public class LocalLogConf {

	private static File localConfFile() {
		String hostname = HostUtils.getLocalHostname();
		// A host name such as devbox.local is reduced to devbox, then lower-cased, giving
		// devbox-log4j.properties; the user name file is tried second and used as returned, not
		// lower-cased.
		if(hostname.endsWith(".local")) {
			hostname = hostname.substring(0, hostname.length()-".local".length());
		}
		File[] searchFiles = { new File("./src/main/resources/"+hostname.toLowerCase()+"-log4j.properties"),
				new File("./src/main/resources/"+HostUtils.getLocalUserName()+"-log4j.properties") };
		File f = null;
		StringBuilder helpMsg = new StringBuilder();
		helpMsg.append("System.out: Logging: Found no special log4j config for this host. Looked in locations: ");
		for(int i=0;i<searchFiles.length;i++) {
			if(searchFiles[i].exists()) {
				f = searchFiles[i];
				break;
			} else {
				helpMsg.append("\n'").append(searchFiles[i].getAbsolutePath()).append("', ");
			}
		}
		// The message is printed only when neither file exists, and then lists both paths.
		if(f == null) {
			// not found
			System.out.println(helpMsg);
			return null;
		} else {
			return f;
		}
	}

	/**
	 * Replaces the log4j config with a host- or user-specific local config
	 * file, if one exists.
	 */
	public static void configureLog4j() {
		File file = localConfFile();
		if(file==null) {
			return;
		} else {
			Properties props = new Properties();
			try {
				Reader r = new FileReader(file);
				props.load(r);
				r.close();
				// Resetting first drops all previous appenders and levels, so only the file's
				// settings apply; it runs after the file was read, so a read failure leaves the
				// old configuration in place.
				LogManager.resetConfiguration();
				PropertyConfigurator.configure(props);
				System.out.println("System.out: Logging: Set local log config exclusively to settings from "+file.getAbsolutePath());
			} catch(FileNotFoundException e) {
				// ignored, current log config stays
			} catch(IOException e) {
				// ignored, current log config stays
			}
		}
	}

	public static void main(String[] args) {
		Logger log = LoggerFactory.getLogger(LocalLogConf.class);
		System.out.println("Logging to '"+log+"'");
		log.debug("Debug");
		log.info("Info");
		log.warn("Warn");
		File confFile = localConfFile();
		System.out.println("E.g.: Add 'log4j.logger.com.valtevex.favr.LocalLogConf=WARN' to your log conf file \n"
		        +(confFile == null ? "(no local log conf file found)" : confFile.getAbsolutePath())+"\n"
		        +"and you should see only WARN, no more DEBUG or INFO.");
	}
}
