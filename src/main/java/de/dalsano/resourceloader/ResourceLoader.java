package de.dalsano.resourceloader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.velocity.exception.ResourceNotFoundException;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Search order
 * <ul>
 * <li>Tries the resource name, first from {@link #baseDirs} then from the
 * class loader</li>
 * <li>If automatic search/replace is active, repeats this 'double lookup' for
 * the renamed resource name</li>
 * <li>Fail</li>
 * </ul>
 * 
 * Renaming replaces each literal occurrence of the search string with the
 * replace string.
 */
public class ResourceLoader {
	
	private static final Logger log = LoggerFactory
	        .getLogger(ResourceLoader.class);
	
	private String search;
	private String replace;
	
	/**
	 * Base directories on the local file system from which we load resources in
	 * addition to the class loader.
	 */
	private File[] baseDirs = new File[0];
	
	/**
	 * @param baseDirPaths
	 *            Paths of directories to load additional resources from in
	 *            addition to the class loader.
	 */
	public void addBaseDirs(Collection<String> baseDirPaths) {
		// Existing base dirs keep their place and new ones are appended, so earlier dirs take
		// precedence. Paths that are not existing directories are dropped now, not at lookup.
		List<File> baseDirs = new ArrayList<File>();
		for(File f : this.baseDirs) {
			baseDirs.add(f);
		}
		for(String s : baseDirPaths) {
			File f = new File(s);
			if(f.exists() && f.isDirectory()) {
				baseDirs.add(f);
			} else {
				log.warn("Path '" + f.getAbsolutePath()
				        + "' is not an exising directory, ignored for resource loading.");
			}
		}
		// The field is replaced by a new array rather than changed in place.
		this.baseDirs = baseDirs.toArray(new File[] {});
		if(log.isTraceEnabled()) {
			log.trace("Base dirs = " + Arrays.toString(this.baseDirs));
		}
	}
	
	/**
	 * Container management API method. Sets the arguments of
	 * name.replace(search, replace).
	 * 
	 * If set, a resource will be searched twice, first for the original name
	 * and second for the partly replaced, partly original name.
	 * 
	 * @param search
	 *            the search string
	 * @param replace
	 *            the replacement string
	 */
	public void setAutoPathSearchAndReplace(String search, String replace) {
		this.search = search;
		this.replace = replace;
		if(log.isTraceEnabled()) {
			log.trace("Search '" + search + "' Replace '" + replace
			        + "' defined.");
		}
	}
	
	/**
	 * Loads a resource from the base directories and falls back to loading from
	 * class loader.
	 * 
	 * @param name
	 * @return the InputStream or null if not found
	 */
	private InputStream inputStreamFromFileSystemOrClassPath(String name) {
		// first - configured file locations
		InputStream in = ResourceLoaderTool.inputStreamFromFileSystem(name,
		        this.baseDirs);
		// Base directories win over the class loader when both hold the name.
		if(in != null) {
			return in;
		}
		// try class loader
		in = ResourceLoaderTool.inputStreamFromClassLoader(name);
		if(in != null) {
			return in;
		}
		return null;
	}
	
	/**
	 * Get a resource by name
	 * 
	 * @param name
	 *            full name of a resource, which can be found on the classpath
	 * @return an input stream with data from the resource
	 * @throws ResourceNotFoundException
	 *             if the resource does not exist
	 */
	public InputStream getResourceAsStream(final String name)
	        throws ResourceNotFoundException {
		InputStream in = inputStreamFromFileSystemOrClassPath(name);
		if(in != null) {
			return in;
		}
		
		/*
		 * Fallback: retry with the automatically renamed resource name
		 */
		if(autoSearchAndReplaceIsActive()) {
			// Every literal occurrence is replaced. For example, search "x" and replace "y" turn
			// "a/x/b/x" into "a/y/b/y". If the name does not contain the search string, the same
			// lookup runs a second time.
			String renamed = name.replace(this.search, this.replace);
			in = inputStreamFromFileSystemOrClassPath(renamed);
			if(in != null) {
				return in;
			}
			throw new ResourceNotFoundException("Resource found neither as '"
			        + name + "', nor '" + renamed
			        + "' (automatic renaming search/replace) is active.");
		}
		// else: fail
		throw new ResourceNotFoundException("Resource not found as '" + name
		        + "', no automatic renaming(search/replace) active.");
	}
	
	private boolean autoSearchAndReplaceIsActive() {
		// Both values must be non-null. Setting either to null turns the renaming fallback off.
		return this.search != null && this.replace != null;
	}
	
}
