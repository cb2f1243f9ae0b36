package de.dalsano.resourceloader;

import java.net.URL;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

public class MavenResourceLoader {
	
	public static final Logger log = LoggerFactory.getLogger(MavenResourceLoader.class);
	
	private static final String SRC_MAIN_RESOURCES = "src/main/resources";
	private static final String SRC_MAIN_JAVA = "src/main/java";
	private static final String SRC_TEST_RESOURCES = "src/test/resources";
	private static final String SRC_TEST_JAVA = "src/test/java";
	
	/**
	 * Locates the given resource name within the maven project source tree.
	 * 
	 * This can be handy when the working directory is a subdirectory of the
	 * project or when we want to access an additional file we are too lazy to
	 * define a maven dependency for.
	 * 
	 * Should not be used for productive code to enforce location as a classpath
	 * resource instead of a file on disk (maven modules are always packaged as
	 * classpath resources in jar files).
	 * 
	 * @param resourceName
	 * @param includeCode
	 *            Look in 'src/main/java'?
	 * @param includeTests
	 *            Look in 'src/test/resources' and 'src/test/java'?
	 * @return the URL to load the stream from or null if not found
	 */
	public static URL loadResource(String resourceName, boolean includeCode, boolean includeTests) {
		// Directories are tried in a fixed order and the first hit wins: main resources always,
		// main java only with includeCode, test resources only with includeTests. The paths are
		// relative, so they resolve against the working directory.
		URL url = ResourceLoaderTool.loadResourceFromDirectory(SRC_MAIN_RESOURCES, resourceName);
		if(url == null && includeCode)
			url = ResourceLoaderTool.loadResourceFromDirectory(SRC_MAIN_JAVA, resourceName);
		if(url == null && includeTests)
			url = ResourceLoaderTool.loadResourceFromDirectory(SRC_TEST_RESOURCES, resourceName);
		// Test java is searched only when both flags are set; includeTests alone skips it.
		if(url == null && includeCode && includeTests)
			url = ResourceLoaderTool.loadResourceFromDirectory(SRC_TEST_JAVA, resourceName);
		return url;
	}
	
}
