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
			// getRealPath may give null, for example when the webapp is served from an unpacked
			// archive, and File then throws on a null path.
			File webInfClasses = new File(servletContextOptional[0].getRealPath("/WEB-INF/classes"));
			locations.add(webInfClasses);
			File webInfLib = new File(servletContextOptional[0].getRealPath("/WEB-INF/lib"));
			locations.add(webInfLib);
		}
		return locations;
	}

}
