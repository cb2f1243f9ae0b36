package com.valtevex.common.server.util;

import de.dalsano.resourceloader.ResourceClasspathScanner;

import java.io.File;
import java.util.List;

import javax.servlet.ServletContext;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * In addition to {@link ResourceClasspathScanner} which returns file
 * references from the classpath, this also
 * loads paths for a webapp, e.g. //WEB-INF/classes and //WEB-INF/lib.
 * 
 * 
 */
public class ServletResourceClasspathScanner extends ResourceClasspathScanner {

	private static final Logger log = LoggerFactory.getLogger(ServletResourceClasspathScanner.class);

	/**
	 * Only the first servlet context is used; any further arguments are ignored.
	 */
	public static List<File> getClasspathLocations(ServletContext... servletContextOptional) {
		List<File> locations = ResourceClasspathScanner.getClasspathLocations();
		if (servletContextOptional != null && servletContextOptional.length > 0) {
			// getRealPath may give null, for example when the webapp is served from a packed
			// archive, and such paths are then skipped.
			String webInfClassesPath = servletContextOptional[0].getRealPath("/WEB-INF/classes");
			if (webInfClassesPath != null) {
				File webInfClasses = new File(webInfClassesPath);
				locations.add(webInfClasses);
			}
			String webInfLibPath = servletContextOptional[0].getRealPath("/WEB-INF/lib");
			if (webInfLibPath != null) {
				File webInfLib = new File(webInfLibPath);
				locations.add(webInfLib);
			}
		}
		return locations;
	}

}
