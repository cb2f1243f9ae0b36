/*
 * Builds the version string shown to users by combining a fixed version number with the build
 * number and build date. Those two values are read from a UTF-8 properties resource found through
 * the context class loader.
 */
package de.dalsano.dwz1;

import de.dalsano.texthtml.text.Unicodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class DwzAppInfo {

	public static final String VERSION_NUMBER = "1.6.3";

	/**
	 * These are the key names looked up in the build properties resource.
	 */
	public static final String BuildNumber = "BUILD_NUMBER";
	public static final String BuildDate = "BUILD_DATE";
	public static final String BuildTimestamp = "BUILD_TIMESTAMP";

	public static String getVersionString() {
		try {
			Properties props = getBuildProperties();
			String buildNumber = props.getProperty(BuildNumber);
			String buildDate = props.getProperty(BuildDate);

			// A missing key makes getProperty return null, which concatenation prints as the text
			// "null", for example "Version 1.6.3 (Build null-null)".
			return "Version " + VERSION_NUMBER + " (Build " + buildDate + "-" + buildNumber + ")";
		} catch (IOException e) {
			// Any IO failure is rethrown unchecked, so callers of getVersionString need no throws
			// clause.
			throw new RuntimeException("Error", e);
		}
	}

	public static Properties getBuildProperties() throws IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream in = cl.getResourceAsStream("dwz-build.properties");
		InputStreamReader isr = new InputStreamReader(in, Unicodes.UTF8);
		Properties props = new Properties();
		props.load(isr);
		return props;
	}

}
