package de.dalsano.resourceloader;

import java.io.File;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Scans each entry of java.class.path, both jars and directories, for resource names matching a
 * regular expression.
 */
public class ResourceClasspathScanner {
	
	private static final Logger log = LoggerFactory
	        .getLogger(ResourceClasspathScanner.class);
	
	/**
	 * Load resources from the classpath that match the given regular expression
	 * 
	 * @param regex
	 *            regular expression, matched against the absolute path of a
	 *            file in a directory or the name of a jar entry
	 * @return items
	 */
	public static List<String> findRessources(String regex) {
		List<String> classes = new ArrayList<String>();
		List<File> classpathFiles = getClasspathLocations();
		for(File location : classpathFiles) {
			log.info("Scanning " + location.getAbsolutePath());
			try {
				// Under a security manager exists() can throw AccessControlException. Such a
				// location is logged and then treated as absent.
				boolean existsAndAccessAllowed = false;
				try {
					existsAndAccessAllowed = location.exists();
				} catch(AccessControlException e) {
					log.warn("No access to " + location.getAbsolutePath());
				}
				if(existsAndAccessAllowed) {
					// Regular files go to scanJar, which returns nothing for names not ending in
					// .jar.
					if(location.isFile()) {
						classes.addAll(scanJar(location, regex));
					} else {
						assert location.isDirectory();
						classes.addAll(scanDirectory(location, regex));
					}
				}
			} catch(Exception e) {
				// A failure in one location is logged and the loop goes on, so the results from
				// other locations are kept.
				log.warn("unexpected", e);
			}
		}
		
		return classes;
	}
	
	/**
	 * @return a list of all files/directories listed by system property
	 *         java.class.path
	 */
	public static List<File> getClasspathLocations() {
		
		List<File> locations = new ArrayList<File>();
		
		String classPath = System.getProperty("java.class.path");
		if(classPath == null) {
			log.error("classPath is null. Is your ContextServlet loaded at startup?");
			return locations;
		}
		String pathSeparator = System.getProperty("path.separator");
		if(pathSeparator == null) {
			log.error("pathSeparator is null");
		}
		// split takes a regular expression; the usual separators ':' and ';' have no special
		// meaning there.
		String[] classPathElements = classPath.split(pathSeparator);
		
		for(String path : classPathElements) {
			File f = new File(path);
			locations.add(f);
		}
		
		return locations;
	}
	
	/**
	 * Search all files in given directory and child directories for matching
	 * absolute path
	 * 
	 * @param dir
	 *            Directory to start the search from
	 * @param regex
	 *            Regular expression to match against the absolute path
	 * @return A list of absolute paths that match the regular expression
	 */
	public static List<String> scanDirectory(File dir, String regex) {
		assert dir.isDirectory();
		List<String> matched = new ArrayList<String>();
		for(File f : dir.listFiles()) {
			if(f.isFile()) {
				String path = f.getAbsolutePath();
				// matches() must cover the whole absolute path, so a pattern usually needs a
				// leading ".*".
				if(path.matches(regex)) {
					matched.add(path);
				}
			} else {
				assert f.isDirectory();
				matched.addAll(scanDirectory(f, regex));
			}
		}
		return matched;
	}
	
	public static List<String> scanJar(File jarFile, String ressourceRegex) {
		
		List<String> matched = new ArrayList<String>();
		
		if(!jarFile.getName().endsWith(".jar")) {
			/* skip */
			return matched;
		}
		
		try {
			JarFile jar;
			
			jar = new JarFile(jarFile);
			
			for(Enumeration<JarEntry> entries = jar.entries(); entries
			        .hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				
				String name = entry.getName();
				// Jar entry names are relative and use '/', unlike the absolute platform paths
				// matched in directories. The same regex can therefore behave differently for the
				// two.
				if(name.matches(ressourceRegex)) {
					matched.add(name);
				}
			}
			
			jar.close();
			
		} catch(Exception e) {
			/* silent - not a jar */
		}
		return matched;
	}
	
}
