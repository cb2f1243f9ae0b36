/*
 * Static helpers that map an application name onto per-user folders and files under the home
 * directory, and wrap a few JVM and OS facilities. getAppRootDir is the base: getAppDir,
 * getLogDir, getDataDir and the user-config methods all resolve paths beneath it, and looking a
 * folder up also creates it. Config read, write, clear and delete all go through
 * getUserConfigFile, so they agree on one file per app. The other helpers stand alone: platform
 * detection, opening a browser, a forced exit with a deadline, a temp folder, and a cached list of
 * MAC addresses shared by all callers.
 */
package de.dalsano.desktop;

import de.dalsano.texthtml.text.EncTool;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xydra.conf.IConfig;
import org.xydra.conf.impl.ConfigFiles;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Components that make common patterns like opening a browser, reading/writing
 * config files etc. easier.
 */
public class Desktop {

	private static final Logger log = LoggerFactory.getLogger(Desktop.class);
	private static final String USER_CONF_FILE = "config.properties";
	private static final String DATA_DIR = "data";
	private static final String LOG_DIR = "logs";
	private static final String SYSTEM_PROPERTY_APP_ROOT = "app.root";
	/**
	 * Filled once by getLocalMacAddresses and then returned to every caller; that method's
	 * class-level lock guards it.
	 */
	private static ArrayList<String> macaddresses;

	/**
	 * Publishes the absolute app root path as the system property app.root; because getAppRootDir
	 * runs, the folder is also created.
	 */
	public static void configureSystemProperties(String appName) {
		System.setProperty(SYSTEM_PROPERTY_APP_ROOT, getAppRootDir(appName).getAbsolutePath());
	}

	enum Platform {
		Mac, Windows, LinuxUnknownOther
	}

	/**
	 * @param args is ignored
	 */
	public static void main(String[] args) {
		// Get the OS architecture
		System.out.println(System.getProperty("os.arch"));
		// Get the OS name :
		System.out.println(System.getProperty("os.name"));
		// Get the OS version
		System.out.println(System.getProperty("os.version"));
		// Get JVM class path
		System.out.println(System.getProperty("java.class.path"));
		// Get the current directory
		System.out.println(System.getProperty("user.dir"));
		// Get user home directory
		System.out.println(System.getProperty("user.home"));
		// Get user name
		System.out.println(System.getProperty("user.name"));

		System.out.println("Temp: " + getTempDir("myapp").getAbsolutePath());

		log.setLevel(Logger.Level.Trace);

		System.out.println(getClasspathLibFolder());
	}

	/**
	 * Matches by substring of os.name, checking Mac first: "Mac OS X" gives Mac, "Windows 10"
	 * gives Windows, and anything else, such as "Linux", falls to LinuxUnknownOther.
	 */
	public static Platform getCurrentPlatform() {
		String osName = System.getProperty("os.name");
		if (osName.contains("Mac")) {
			return Platform.Mac;
		}
		if (osName.contains("Windows")) {
			return Platform.Windows;
		}
		return Platform.LinuxUnknownOther;
	}

	/**
	 * @return the directory from which the application is started (with java)
	 */
	public static File getWorkingDirectory() {
		File f = new File(System.getProperty("user.dir"));
		// Checked only when assertions are enabled; otherwise a missing folder is returned as is.
		assert f.exists();
		return f;
	}

	public static File getUserHome() {
		File f = new File(System.getProperty("user.home"));
		assert f.exists();
		return f;
	}

	public static String getUserName() {
		return System.getProperty("user.name");
	}

	public static File getClasspathLibFolder() {
		Platform platform = getCurrentPlatform();
		if (log.isTraceEnabled()) {
			log.trace("os.arch=" + System.getProperty("os.arch") + "  os.name=" + System.getProperty("os.name")
					+ "  os.version=" + System.getProperty("os.version"));
		}
		log.trace("Platform identified as '" + platform + "'");
		log.trace("Working directory (user.dir)= " + Desktop.getWorkingDirectory().getAbsolutePath());
		switch (platform) {
		case Mac:
			// The leading slash in the child is joined onto the working directory, so from
			// /opt/app/bin this resolves to /opt/app/bin/../lib, which is /opt/app/lib.
			File lib = new File(getWorkingDirectory(), "/../lib");
			assert lib.exists() : "lib folder does not exist: " + lib.getAbsolutePath();
			return lib;
		default:
			throw new AssertionError("not yet implemented");
		}
	}

	public static void openUrlInDefaultBrowser(String url) throws IOException, URISyntaxException {
		// The browser is launched only when AWT reports desktop support and the BROWSE action.
		// Otherwise, or when browse throws HeadlessException, the URL is printed to stdout
		// instead. A malformed URL surfaces as URISyntaxException from the URI constructor, and
		// other browse failures propagate as IOException.
		java.awt.Desktop javaDesktop = java.awt.Desktop.isDesktopSupported() ? java.awt.Desktop.getDesktop() : null;
		boolean canLaunchBrowser = javaDesktop != null && javaDesktop.isSupported(java.awt.Desktop.Action.BROWSE);
		if (canLaunchBrowser) {
			try {
				javaDesktop.browse(new URI(url));
			} catch (HeadlessException e) {
				log.warn("The JVM said we can open a browser, but we failed", e);
				canLaunchBrowser = false;
			}
		}
		if (!canLaunchBrowser) {
			System.out.println("Cannot open default browser on this platform.\n"
					+ "Most likely we are on Linux here and you know better than I do how to open this URL:\n    " + url);
		}
	}

	public static File writeUserConf(String appName, IConfig conf) throws IOException {
		File userConfFile = getUserConfigFile(appName);
		ConfigFiles.write(conf, userConfFile);
		return userConfFile;
	}

	public static File getAppRootDir(String appName) {
		// These checks run only with assertions enabled. The name becomes a hidden folder, so
		// "myapp" gives ~/.myapp, and mkdirs runs on every call, so the folder exists after any
		// lookup.
		assert !appName.contains(" ");
		assert !appName.contains("\n");
		File f = new File(getUserHome(), "." + appName);
		f.mkdirs();
		return f;
	}

	public static File getLogDir(String appName) {
		return getAppDir(appName, LOG_DIR);
	}

	public static File getDataDir(String appName) {
		return getAppDir(appName, DATA_DIR);
	}

	/**
	 * Resolves a subfolder of the app root and creates both levels if needed; ("myapp", "logs")
	 * gives ~/.myapp/logs.
	 */
	public static File getAppDir(String appName, String dirName) {
		File f = new File(getAppRootDir(appName), dirName);
		f.mkdirs();
		return f;
	}

	/**
	 * Returns null rather than throwing when the file is absent. Otherwise it loads the file's
	 * entries into the given conf and returns the file it read.
	 */
	public static File readUserConf(String appName, IConfig conf) throws IOException {
		File userConfFile = getUserConfigFile(appName);
		if (!userConfFile.exists()) {
			log.warn("No user config file found at " + userConfFile.getAbsolutePath());
			return null;
		}
		ConfigFiles.read(userConfFile, conf);
		return userConfFile;
	}

	private static File getUserConfigFile(String appName) {
		return new File(getAppRootDir(appName), USER_CONF_FILE);
	}

	public static void clearUserConf(String appName) {
		File f = getUserConfigFile(appName);
		if (f.exists()) {
			// The config is moved aside to config.properties.backup in the same folder rather than
			// deleted, in contrast to deleteUserConf.
			File backupFile = new File(f.getAbsolutePath() + ".backup");
			if (backupFile.exists()) {
				// an existing backup is left as it is
			}
			f.renameTo(backupFile);
			log.info("Deleted user config file. Backup is at " + backupFile.getAbsolutePath());
		}
	}

	public static void deleteUserConf(String appname) {
		File f = getUserConfigFile(appname);
		if (f.exists()) {
			f.delete();
		}
	}

	public static void exit(final int status, final long maxDelayMillis) {
		try {
			// A timer first arms a hard halt after maxDelayMillis, so if System.exit is held up,
			// for example by slow shutdown hooks, the JVM still stops with the same status. If
			// System.exit throws, the catch and finally blocks halt at once.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Runtime.getRuntime().halt(status);
				}
			}, maxDelayMillis);
			System.exit(status);
		} catch (Throwable ex) {
			Runtime.getRuntime().halt(status);
		} finally {
			Runtime.getRuntime().halt(status);
		}
	}

	public static File getTempDir(String appname) {
		String tempDirPath = System.getProperty("java.io.tmpdir");
		File osTempDir = new File(tempDirPath);
		File appTempDir = new File(osTempDir, appname);
		appTempDir.mkdirs();
		return appTempDir;
	}

	public static synchronized List<String> getLocalMacAddresses() {
		// The first call scans every network interface and keeps the hex form of each hardware
		// address, skipping interfaces that report none. Later calls return the same list without
		// rescanning. If the scan fails with SocketException, the addresses gathered so far stay
		// cached.
		if (macaddresses == null) {
			macaddresses = new ArrayList<String>();

			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface networkInterface = en.nextElement();
					byte[] macBytes = networkInterface.getHardwareAddress();
					if (macBytes != null) {
						String hex = EncTool.bytesToHex(macBytes);
						macaddresses.add(hex);
					}
				}
			} catch (SocketException e) {
				log.warn("Problem", e);
			}
		}
		return macaddresses;
	}
}
